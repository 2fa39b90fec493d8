/*
 * Controls the wizard page where the user enters a transform's display name, ID, description,
 * author, input entity and optional set. readSettings fills the page from the WizardDescriptor.
 * getFirstError reports the first invalid field in a fixed order, and storeSettings writes the
 * values back for LocalTransformFactory. Leaving the display name field fills an empty ID that is
 * built from the user's namespace or name.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.typing.TypeNameValidator;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;

import org.openide.WizardDescriptor;

class TransformDetailsController extends ValidatingController<TransformDetailsControl> {
    /**
     * Placeholder shown as the first set choice. storeSettings compares against it by identity and
     * maps it back to null, so the transform joins no set.
     */
    private static TransformSet EMPTY_SET = new TransformSet("(none)");

    @Override
    protected TransformDetailsControl createComponent() {
        final TransformDetailsControl c = new TransformDetailsControl();
        c.addChangeListener(changeListener());
        c.addDisplayNameFocusListener(new FocusListener() {
            public void focusGained(FocusEvent fe) {
            }

            public void focusLost(FocusEvent fe) {
                // isEditMode returns false, so this auto-fill runs whenever the ID is blank.
                if (!isEditMode()) {
                    String id = c.getTransformID();
                    // A typed ID is never overwritten; an ID is generated only when the field is
                    // blank or whitespace.
                    if (id.trim().length() == 0) {
                        c.setTransformID(createID(c.getTransformDisplayName()));
                    }
                }
            }
        });
        return c;
    }

    private boolean isEditMode() {
        return false;
    }

    /**
     * The prefix is chosen in this order: namespace, then full name for email users or username
     * otherwise, then yourorganization. The prefix is lowercased, the display name is not, and all
     * spaces are removed. Example: namespace "Acme" with display name "My Transform" gives
     * "acme.MyTransform".
     */
    private String createID(String displayName) {
        UserInfo userInfo = new UserInfo();
        String prefix = userInfo.getNamespace();
        if (StringUtilities.isNullOrEmpty(prefix)) {
            if (userInfo.isEmailUser()) {
                prefix = userInfo.getFullName();
            } else {
                prefix = userInfo.getUsername();
            }
        }
        
        if (StringUtilities.isNullOrEmpty(prefix)) {
            prefix = "yourorganization";
        }
        
        return (prefix.toLowerCase() + "." + displayName).replaceAll(" ", "");
    }

    @Override
    protected String getFirstError(TransformDetailsControl component) {
        String name = component.getTransformDisplayName();
        // Checks run in this order and only the first failure is shown: display name, ID presence,
        // ID syntax via TypeNameValidator, uniqueness, then entity.
        if (name.trim().length() == 0) {
            return "Display name is required";
        }

        String id = component.getTransformID();
        id = id.trim();
        if (id.length() == 0) {
            return "Transform ID is required";
        }
        String error = TypeNameValidator.checkName(id);
        if (error != null) {
            return error;
        }

        if (!isEditMode()) {
            TransformRepository registry = (TransformRepository) getDescriptor().getProperty("TransformRepository");
            // Uniqueness ignores case, so "acme.Foo" is rejected when "acme.foo" already exists in
            // the repository.
            if (!registry.find(getCaseInsensitiveFilter(id)).isEmpty()) {
                return "A transform with ID '" + id + "' is already registered";
            }
        }

        if (component.getSelectedEntity() == null) {
            return "Select an entity type";
        }

        return null;
    }

    private TransformFilter getCaseInsensitiveFilter(final String transformId) {
        return new TransformFilter() {
            @Override
            public boolean matches(TransformDefinition def) {
                return def.getName().equalsIgnoreCase(transformId);
            }
        };
    }

    @Override
    protected void readSettings(WizardDescriptor descriptor) {
        String name = (String) descriptor.getProperty("DisplayName");
        String description = (String) descriptor.getProperty("Description");
        String author = (String) descriptor.getProperty("Author");
        ElneroEntitySpec[] entities = (ElneroEntitySpec[]) descriptor.getProperty("Entities");
        ElneroEntitySpec entity = (ElneroEntitySpec) descriptor.getProperty("InputEntity");
        
        Collection<TransformSet> allSets = (Collection<TransformSet>) descriptor.getProperty("AllSets");
        // The array is one longer than AllSets so the none entry sits at index 0; with two sets
        // the page offers three choices.
        TransformSet[] sets = new TransformSet[allSets.size() + 1];
        sets[0] = EMPTY_SET;
        System.arraycopy(allSets.toArray(new TransformSet[allSets.size()]), 0, sets, 1, allSets.size());
        
        component().setSets(sets);
        component().setEntities(entities);
        component().setSelectedEntity(entity);
        component().setTransformDisplayName(name);
        component().setTransformDescription(description);
        component().setTransformAuthor(author);
    }

    @Override
    protected void storeSettings(WizardDescriptor descriptor) {
        // LocalTransformFactory reads these keys; SelectedSet is null when the none entry was
        // chosen.
        descriptor.putProperty("ID", component().getTransformID());
        descriptor.putProperty("DisplayName", component().getTransformDisplayName());
        descriptor.putProperty("Description", component().getTransformDescription());
        descriptor.putProperty("InputEntity", component().getSelectedEntity());
        descriptor.putProperty("Author", component().getTransformAuthor());
        
        TransformSet set = component().getTransformSet();
        if(set == EMPTY_SET){
            set = null;
        }
        
        descriptor.putProperty("SelectedSet", set);
    }
}
