/*
 * Wizard panel controller that loads an entity spec into a MainPropertyForm, validates it and
 * writes the main property back. setData fills the type list, works out from the visible specs
 * reachable through the entity's base specs whether inheriting is possible, and either restores a
 * property kept in the wizard descriptor or fills in defaults. updateData rebuilds the entity's
 * property list from the form and stores both the property and the inherit choice in the
 * descriptor, so returning to the panel shows the same entries. Outside edit mode, leaving the
 * display name field while the unique name is empty fills the unique name from the display name.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.WizardDescriptor;

public class MainPropertyFormController extends DataEditController<MainPropertyForm, ElneroEntitySpec> implements WizardDescriptor.FinishablePanel
{
    public MainPropertyFormController()
    {
        super("entitySpec");
        this.setName("Main Property");
    }

    @Override
    protected String getFirstError(MainPropertyForm component)
    {
        // Fields are checked only for a custom property; when inheriting, every input is accepted.
        // Checks run top to bottom, and the first failure is the message returned.
        if (component.isCreateCustomProperty())
        {
            if (component.getDisplayName().trim().length() == 0)
                return "Display name is required";
            // Only the trimmed text is validated, so leading or trailing spaces are not reported
            // by checkChars.
            String uniqueName = component.getUniqueName().trim();
            if (uniqueName.length() == 0)
                return "Unique type name is required";
            else if (!checkChars(uniqueName))
                return "Only alphabetic characters, full stops and digits are allowed in the unique type name.";

            if (component.getDataType() == null)
                return "Data type is required";
            if (component.isSampleValueEmpty())
                return "Sample value is required";
            if (component.isDefaultValueEmpty()) {
                return "Default value is required";
            }
        }

        return null;
    }

    @Override
    protected MainPropertyForm createComponent()
    {
        final MainPropertyForm form = new MainPropertyForm();
        form.addChangeListener(this.changeListener());
        form.addDisplayNameFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // Only new specs get an automatic unique name, and only while it is still empty,
                // so a typed or restored name is kept. Example: display name "Full Name" gives
                // "properties.fullname".
                if ((!MainPropertyFormController.this.isEditMode()) && (form.getUniqueName().trim().length() == 0))
                    form.setUniqueName(MainPropertyFormController.this.createID(form.getDisplayName()));
            }
        });
        return form;
    }

    protected boolean isEditMode()
    {
        // True only when the descriptor's editMode property is the Boolean.TRUE instance; a
        // missing property counts as not editing.
        return getDescriptor().getProperty("editMode") == Boolean.TRUE;
    }

    private String createID(String displayName)
    {
        // Only plain spaces are removed and other characters pass through, so "Start-Date" gives
        // "properties.start-date", which checkChars then rejects because of the hyphen.
        displayName = displayName.replaceAll(" ", "");
        displayName = displayName.toLowerCase();
        return "properties." + displayName;
    }

    @Override
    protected void setData(MainPropertyForm component, ElneroEntitySpec entity)
    {
        component.setDataTypes(PropertyTypes.valueTypes());

        List<ElneroEntitySpec> inheritedSpecs = getInheritedSpecs(entity);
        // The inherit choice is offered only when at least one visible spec can be inherited from.
        component.setInheritPropertyEnabled(!inheritedSpecs.isEmpty());

        Boolean inheritMainProperty = (Boolean) getDescriptor().getProperty("inheritMainProperty");
        // A stored choice wins, except that inheriting is forced off when nothing can be
        // inherited; with no stored choice, inheriting is the default whenever it is possible.
        if (inheritMainProperty == null)
            inheritMainProperty = !inheritedSpecs.isEmpty();
        else if (inheritedSpecs.isEmpty())
            inheritMainProperty = Boolean.FALSE;
        component.setCreateCustomProperty(!inheritMainProperty);

        // Stored by updateData on an earlier pass, so previous entries are restored instead of
        // defaults.
        DisplayDescriptor propertyToCopy = (DisplayDescriptor) getDescriptor().getProperty("mainProperty");
        if (propertyToCopy != null) {
            setData(component, propertyToCopy);
        } else {
            // Defaults for a new property: the entity's display name, the String type, sample "-"
            // and default " ".
            component.setDisplayName(entity.getDisplayName());
            component.setDataType(TypeRegistry.getDefault().getType(String.class));
            component.setSampleValue("-");
            component.setDefaultValue(" ");
        }
    }

    private void setData(MainPropertyForm component, DisplayDescriptor source)
    {
        // The type is set first so the value editors are retargeted before they receive the sample
        // and default values.
        component.setDataType(source.getTypeDescriptor());
        component.setSampleValue(source.getSampleValue());
        component.setDefaultValue(source.getDefaultValue());
        component.setDisplayName(source.getDisplayName());
        component.setDescription(source.getDescription());
        component.setUniqueName(source.getName());
    }

    private List<ElneroEntitySpec> getInheritedSpecs(ElneroEntitySpec entity)
    {
        // The set merges specs reached through more than one base spec; the result is then sorted
        // case-insensitively by display name.
        Set<ElneroEntitySpec> inherited = new HashSet();
        EntityRegistry registry = (EntityRegistry) getDescriptor().getProperty("entityRegistry");
        for (ElneroEntitySpec bes : getValidVisibleSpecs(registry, entity.getBaseEntitySpecs()))
            inherited.addAll(getValidVisibleSpecs(registry, InheritanceHelper.getInheritanceList(registry, bes.getTypeName())));
        List specs = new ArrayList(inherited);
        Collections.sort(specs, new Comparator<ElneroEntitySpec>()
        {
            @Override
            public int compare(ElneroEntitySpec t, ElneroEntitySpec t1)
            {
                return t.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
            }
        });
        return specs;
    }

    private Set<ElneroEntitySpec> getValidVisibleSpecs(EntityRegistry registry, List<String> ids)
    {
        Set visible = new HashSet();
        for (String id : ids)
        {
            ElneroEntitySpec spec = registry.get(id);
            // Ids unknown to the registry and specs that are not visible are skipped.
            if ((spec != null) && (spec.isVisible()))
                visible.add(spec);
        }
        return visible;
    }

    @Override
    protected void updateData(MainPropertyForm component, ElneroEntitySpec entity)
    {
        DisplayDescriptorCollection properties = entity.getProperties();
        // The list is cleared on every update, so while inheriting the entity ends up with no
        // properties from this panel.
        properties.clear();

        DisplayDescriptor prop = null;
        // Without a chosen type no property is built, and null is stored as mainProperty.
        if (component.getDataType() != null) {
            prop = createProperty(component.getUniqueName(), component.getDataType());
            prop.setDisplayName(component.getDisplayName());
            prop.setDescription(component.getDescription());
            prop.setSampleValue(component.getSampleValue());
            prop.setDefaultValue(component.getDefaultValue());
        }
        getDescriptor().putProperty("mainProperty", prop);

        getDescriptor().putProperty("inheritMainProperty", !component.isCreateCustomProperty());
        // The property is attached to the entity only for a custom choice; while inheriting it
        // lives only in the descriptor, ready to be restored if the user switches back.
        if ((component.isCreateCustomProperty()) && (prop != null))
        {
            properties.add(prop);
            entity.setValueProperty(prop);
        }
    }

    private static DisplayDescriptor createProperty(String uniqueName, TypeDescriptor dataType)
    {
        return new DisplayDescriptor(dataType.getType(), uniqueName);
    }

    public boolean isFinishPanel()
    {
        // Lets the wizard finish from this panel.
        return true;
    }

    private boolean checkChars(String uniqueName)
    {
        // Character.isLetter and Character.isDigit accept any Unicode letter or digit, so
        // "properties.name2" passes while an underscore or a space fails.
        for (char c : uniqueName.toCharArray())
            if ((!Character.isLetter(c)) && (c != '.') && (!Character.isDigit(c)))
                return false;
        return true;
    }
}
