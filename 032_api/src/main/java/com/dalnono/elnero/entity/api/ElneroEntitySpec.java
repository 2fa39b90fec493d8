/*
 * Describes one entity type for the toolbox on top of ToolboxItemSpec, adding an image property, a
 * plural display name, a conversion regex and a conversion order. The image property is kept
 * through the inherited special-property store under a fixed key rather than in a field. The
 * plural name is derived from the display name until one is set explicitly. The conversion order
 * stays at Integer.MAX_VALUE unless setConversionOrder is called.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.descriptor.ToolboxItemSpec;

public class ElneroEntitySpec extends ToolboxItemSpec<ElneroEntity>
{
    private String _pluralName;
    private int _conversionOrder = Integer.MAX_VALUE;
    private String _conversionRegex;
    
    /**
     * Key under which setImageProperty and getImageProperty share the image descriptor in the
     * inherited special-property store.
     */
    private static final String IMAGE_PROPERTY = "image";

    public ElneroEntitySpec()
    {
    }

    public ElneroEntitySpec(String entityID, DisplayDescriptorCollection properties)
    {
        super(entityID, properties);
    }
    
    public ElneroEntitySpec(String entityID, DisplayDescriptorCollection properties, GroupDefinitions groups)
    {
        super(entityID, properties, groups);
    }

    public ElneroEntitySpec(String entityID, PropertyConfiguration conf)
    {
        super(entityID, conf);
    }

    public void setImageProperty(DisplayDescriptor imageProperty) {
        setSpecialProperty(IMAGE_PROPERTY, imageProperty);
    }

    public DisplayDescriptor getImageProperty() {
        return getSpecialProperty(IMAGE_PROPERTY);
    }

    public String getDisplayNamePlural()
    {
        // With no explicit plural, a suffix is added to the display name: "Class" becomes
        // "Classes", while "Person" becomes "Persons".
        if(_pluralName == null)
        {
            String name = getDisplayName();
            if(name.endsWith("s"))
            {
                return name + "es";
            }
            else
            {
                return name + "s";
            }
        }
        else
        {
            return _pluralName;
        }
    }

    public void setDisplayNamePlural(String pluralName)
    {
        _pluralName = pluralName;
    }

    public void setConversionRegex(String conversionRegex)
    {
        _conversionRegex = conversionRegex;
    }

    public String getConversionRegex()
    {
        return _conversionRegex;
    }
    
    /**
     * Two specs count as equal when their IDs match, whatever their other settings; obj must not
     * be null because getID is called on it.
     */
    public boolean equals(ElneroEntitySpec obj) 
    {
        return obj.getID().equals(this.getID());
    }

    public int getConversionOrder() {
        return _conversionOrder;
    }

    public void setConversionOrder(int order) {
        _conversionOrder = order;
    }
}
