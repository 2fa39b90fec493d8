/*
 * Wizard page for an entity type's basic information: display name, description, unique type name,
 * and large and small icons. getFirstError checks the form in a fixed order and reports only the
 * first problem. The descriptor's "editMode" property decides whether the page is creating or
 * editing. In edit mode the type name is locked and never written back. In create mode the type
 * name must be unused in the registry, and it is suggested from the display name when that field
 * loses focus. setData and updateData copy icons either as resource names, converted between full
 * and short forms by IconResourceProvider, or as images.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.IconResourceProvider;
import com.dalnono.elnero.util.ui.dialog.DataEditController;

import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class EntityInfoFormController extends DataEditController<EntityInfoForm, ElneroEntitySpec>
{
    /**
     * System property keys that createID reads to build the default type name prefix.
     */
    private static final String PROP_FULLNAME = "elnero.registeredto.fullname";
    private static final String PROP_NAMESPACE = "elnero.registeredto.namespace";

    public EntityInfoFormController()
    {
        super("entitySpec");
        this.setName("Basic Information");
    }
    
    @Override
    protected String getFirstError(EntityInfoForm component)
    {
        String displayName = component.getDisplayName().trim();
        if(displayName.length() == 0)
        {
            return "Display name is required";
        }

        String typeName = component.getID().trim();
        if(typeName.length() == 0)
        {
            return "Unique type name is required";
        }
        
        if(!checkChars(typeName))
        {
            return "Only alphabetic characters, full stops and digits are allowed in the unique type name.";
        }
        
        // The uniqueness check needs an EntityRegistry stored under "entityRegistry" on the
        // descriptor. Edit mode skips it, since the type name cannot change there.
        if(!isEditMode())
        {
            EntityRegistry registry = (EntityRegistry) getDescriptor().getProperty("entityRegistry");
            if(registry.contains(typeName))
            {
                return "The type '" + typeName + "' is already registered";
            }
        }

        Image icon48 = component.getLargeIcon();
        if(icon48 == null)
        {
            return "At least a 48x48 icon is required";
        }
        
        return null;
    }

    @Override
    protected EntityInfoForm createComponent()
    {
        final EntityInfoForm form = new EntityInfoForm();
        form.addChangeListener(changeListener());
        form.addDisplayNameFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // Fills the type name only while creating and only if it is still blank, so a name
                // the user typed is never overwritten.
                if(!isEditMode())
                {
                    if(form.getID().trim().length() == 0)
                    {
                        form.setID(createID(form.getDisplayName()));
                    }
                }
            }
        });

        return form;
    }
    
    /**
     * Builds a suggested type name from a prefix plus "." plus the display name, then removes
     * every space. The prefix is the namespace property, else the full name property, else
     * "yourorganization", lowercased. For namespace "Shop" and display name "Sales Order" the
     * result is "shop.SalesOrder". Other characters, such as '-', are kept and later rejected by
     * checkChars.
     */
    private String createID(String displayName)
    {
        String id = System.getProperty(PROP_NAMESPACE, null);
        if(id != null)
        {
            id = id.toLowerCase();
        }
        else
        {
            String org = System.getProperty(PROP_FULLNAME, "yourorganization");
            id = org.toLowerCase();
        }

        id += "." + displayName;
        id = id.replaceAll(" ", "");
        return id;
    }

    @Override
    protected void setData(EntityInfoForm component, ElneroEntitySpec data)
    {
        if(isEditMode())
        {
            component.setIDEnabled(false);
            // When a large icon resource is set, both icons are shown by their full resource
            // names; otherwise the images are copied directly.
            if(data.getLargeIconResource() != null)
            {
                IconResourceProvider iconProvider = IconResourceProvider.getDefault();
                component.setLargeIconResource(iconProvider.getFullName(data.getLargeIconResource()));
                component.setSmallIconResource(iconProvider.getFullName(data.getSmallIconResource()));
            }
            else
            {
                component.setLargeIcon(data.getLargeIcon());
                component.setSmallIcon(data.getSmallIcon());
            }
        }
        else
        {
            // In create mode no icons are loaded into the form.
            component.setIDEnabled(true);
        }
        component.setDisplayName(data.getDisplayName());
        component.setDescription(data.getDescription());
        component.setID(data.getTypeName());
    }

    @Override
    protected void updateData(EntityInfoForm component, ElneroEntitySpec data)
    {
        data.setDisplayName(component.getDisplayName());
        data.setDescription(component.getDescription());
        
        // Mirrors setData. Resource names are stored in short form when the form has a large icon
        // resource; otherwise the images are stored.
        if(component.getLargeIconResource() != null)
        {
            IconResourceProvider iconProvider = IconResourceProvider.getDefault();

            data.setLargeIconResource(iconProvider.getShortName(component.getLargeIconResource()));
            data.setSmallIconResource(iconProvider.getShortName(component.getSmallIconResource()));
        }
        else
        {
            data.setLargeIcon(component.getLargeIcon());
            data.setSmallIcon(component.getSmallIcon());
        }

        if(!isEditMode())
        {
            // The type name is fixed once created, so only create mode writes it, trimmed just as
            // validation checked it.
            data.setTypeName(component.getID().trim());
        }
    } 

    protected boolean isEditMode()
    {
        // Identity comparison means only the Boolean.TRUE instance counts as edit mode. A missing
        // property or any other Boolean means create mode.
        return (getDescriptor().getProperty("editMode") == Boolean.TRUE);
    }
    
    private boolean checkChars(String toCheck)
    {
        for(char c : toCheck.toCharArray())
        {
            // Character.isLetter and Character.isDigit accept any Unicode letter or digit, not
            // only ASCII ones.
            boolean ok = Character.isLetter(c) || c == '.' || Character.isDigit(c);
            if(!ok)
            {
                return false;
            }
        }
        
        return true;
    }
}
