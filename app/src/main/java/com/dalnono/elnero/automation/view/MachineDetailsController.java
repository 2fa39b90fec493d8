package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import org.openide.WizardDescriptor;

/**
 * Validates the machine details step of a wizard. It also suggests an ID from the display name
 * when the ID is left empty.
 */
class MachineDetailsController extends ValidatingController<MachineDetailsControl> {
    @Override
    protected MachineDetailsControl createComponent() {
        final MachineDetailsControl c = new MachineDetailsControl();
        c.addChangeListener(changeListener());
        c.addDisplayNameFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // An ID the user has typed is never overwritten. Only an empty or blank one is
                // filled in.
                String id = c.getID();
                if(id.trim().length() == 0){
                    c.setID(createID(c.getDisplayName()));
                }
            }
        });
        return c;
    }
    
    /**
     * The prefix is taken in this order: the organization, then the user's full name, then
     * "yourorganization". Spaces are removed after joining. For example, prefix "Acme" and name
     * "My Machine" give "acme.MyMachine".
     */
    private String createID(String displayName){
        UserInfo userInfo = new UserInfo(LicenseManager.getInstance().getLicenseMode(false));
        String prefix = userInfo.getOrganization();
        if(StringUtilities.isNullOrEmpty(prefix)){
            prefix = userInfo.getFullName();
        }
        if(StringUtilities.isNullOrEmpty(prefix)){
            prefix = "yourorganization";
        }
        // Only the prefix is lowercased. The display name keeps its case and only its spaces are
        // removed.
        return (prefix.toLowerCase() + "." + displayName).replaceAll(" ", "");
    }
    
    @Override
    protected String getFirstError(MachineDetailsControl component) {
        try {
            String name = component.getDisplayName();
            if (name.trim().length() == 0) {
                return "Display name is required";
            }
            
            String id = component.getID();
            id = id.trim();
            if (id.length() == 0) {
                return "Machine ID is required";
            }

            String error = TypeNameValidator.checkName(id);
            if (error != null) {
                return error;
            }
            
            // The wizard must have set a "repository" property before validation runs, or this
            // lookup fails.
            MachineRepository registry = (MachineRepository) getDescriptor().getProperty("repository");
            // The ID is checked after trimming, which is also how the repository is asked for it.
            if (registry.get(id) == null) {
                return null;
            } else {
                return "A machine with ID '" + id + "' is already registered";
            }
        } catch (IOException ex) {
            return "Error accessing machine repository: " + ex.getMessage();
        }
    }

    @Override
    protected void readSettings(WizardDescriptor descriptor) {
        String name = (String) descriptor.getProperty("displayName");
        String id = (String) descriptor.getProperty("id");
        String description = (String) descriptor.getProperty("description");
        String author = (String) descriptor.getProperty("author");
        
        component().setDisplayName(name);
        component().setID(id);
        component().setDescription(description);
        component().setAuthor(author);
    }

    @Override
    protected void storeSettings(WizardDescriptor descriptor) {
        descriptor.putProperty("id", component().getID());
        descriptor.putProperty("displayName", component().getDisplayName());
        descriptor.putProperty("description", component().getDescription());
        descriptor.putProperty("author", component().getAuthor());
    }    
}
