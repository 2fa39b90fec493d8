/*
 * Menu action that runs the wizard for creating a local transform and registers the result.
 * newTransform first checks the license and stops with an error message if local transforms are
 * not allowed. Otherwise it builds a two-page wizard (details, then command line) and seeds the
 * shared WizardDescriptor with the repository, sets, entities and defaults that the pages read. It
 * shows the dialog and, on Finish, hands the descriptor to LocalTransformFactory. It returns the
 * new definition, or null when not allowed or not finished.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.ProductRestrictionsErrorDisplayer;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.typing.descriptor.TypeSpecDisplayNameComparator;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Dialog;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbPreferences;
import org.openide.util.actions.CallableSystemAction;

public final class NewLocalTransformAction extends CallableSystemAction {
    private static final String BROWSE_DIR_KEY = "defaultBrowseDir";
    private static final String LOCAL_TRANSFORMS_RESTRICTED = "Local transforms are restricted by your current Elnero Plan. Please upgrade to enable this functionality.";

    @Override
    public void performAction() {
        // The returned definition is ignored, and the menu path starts with no preselected entity.
        newTransform();
    }

    /**
     * entityType preselects the input entity through an entity registry lookup; newTransform()
     * passes null.
     */
    public TransformDefinition newTransform(String entityType) {
        if (!LicenseFeatures.isLocalTransformAllowed())
        {
            // No wizard is shown in this case.
            ProductRestrictionsErrorDisplayer.getDefault().show(LOCAL_TRANSFORMS_RESTRICTED);
            return null;
        }
        
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();

        TransformTypeController in = new TransformTypeController();
        in.setName("Transform type");

        TransformDetailsController out = new TransformDetailsController();
        out.setName("Configure details");
        out.setDescription("Enter the details of the new transform in the fields below.");
        out.setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/AddTransform.png".replace(".png", "48.png")));

        TransformLocationController loc = new TransformLocationController();
        loc.setName("Command line");
        loc.setDescription("Select the external program implementing the transform logic using the fields below.");
        loc.setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/AddTransform.png".replace(".png", "48.png")));

        // Page order is details, then command line; only these two panels go into the wizard.
        panels.add(out);
        panels.add(loc);

        WizardDescriptor.Panel<WizardDescriptor>[] panelsArr = (WizardDescriptor.Panel<WizardDescriptor>[]) panels.toArray(new WizardDescriptor.Panel[panels.size()]);
        WizardUtilities.updatePanels(panelsArr);
        
        WizardDescriptor wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panelsArr));
        wizardDescriptor.setTitle("Local Transform");
        wizardDescriptor.setTitleFormat(new MessageFormat("Transform wizard - {0} ({1})"));
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);

        // These properties are the contract with the pages and LocalTransformFactory. For example,
        // the details page reads AllSets, Entities and InputEntity, and the factory reads
        // TransformRepository and SelectedSet. SelectedSet starts as null, meaning no set.
        wizardDescriptor.putProperty("TransformRepository", TransformRepositoryRegistry.getDefault().getRepository("Local"));
        wizardDescriptor.putProperty("AllSets", TransformSetRepository.getDefault().allSets());
        wizardDescriptor.putProperty("SelectedSet", null);
        wizardDescriptor.putProperty("DefaultDirectory", getDefaultBrowseDir());
        wizardDescriptor.putProperty("InputEntity", EntityRegistry.getDefault().get(entityType));
        wizardDescriptor.putProperty("Entities", getEntities());
        // The working directory is prefilled with the user's home folder, which differs from the
        // user.dir default on WORKING_DIR.
        wizardDescriptor.putProperty("WorkingDirectory", System.getProperty("user.home"));
        wizardDescriptor.setTitleFormat(new MessageFormat("New Transform - {0}"));
        wizardDescriptor.setTitle("Local Transform Wizard");

        Dialog dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
        dialog.setVisible(true);
        dialog.toFront();
        // Any closing option other than Finish counts as cancelled and yields null.
        boolean cancelled = wizardDescriptor.getValue() != WizardDescriptor.FINISH_OPTION;
        if (!cancelled) {
            LocalTransformFactory factory = new LocalTransformFactory();
            return factory.putTransform(wizardDescriptor);
        }
        return null;
    }

    public TransformDefinition newTransform() {
        return newTransform(null);
    }

    /**
     * Returns every registered entity spec, sorted by display name, for the page's entity list.
     */
    private ElneroEntitySpec[] getEntities() {
        EntityRegistry registry = EntityRegistry.getDefault();
        Collection<ElneroEntitySpec> c = registry.getAll();
        ElneroEntitySpec[] ret = c.toArray(new ElneroEntitySpec[c.size()]);
        Arrays.sort(ret, new TypeSpecDisplayNameComparator());
        return ret;
    }

    @Override
    public String getName() {
        return "New Local Transform...";
    }

    @Override
    public String iconResource() {
        return null;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false runs performAction synchronously instead of on a separate thread.
        return false;
    }

    /**
     * The result seeds the DefaultDirectory wizard property.
     */
    private String getDefaultBrowseDir() {
        Preferences prefs = NbPreferences.forModule(NewLocalTransformAction.class);

        // use the default browse directory only if it was defined so,
        // otherwise use the default
        return prefs.get(BROWSE_DIR_KEY, System.getProperty("user.home"));
    }

    private void setDefaultBrowseDir(String path) {
        // only set the default browse directory if it's different than the
        // default
        if (path != null && !StringUtilities.areEqual(path, System.getProperty("user.home"))) {
            Preferences prefs = NbPreferences.forModule(NewLocalTransformAction.class);
            prefs.put(BROWSE_DIR_KEY, path);
        }
    }
}
