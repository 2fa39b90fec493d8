/*
 * Serializes an ElneroEntity for the graph archive: serializeItem casts the item, passes the
 * writer its type name and the names of its value, display-value and image properties, then hands
 * each property to writeProperty. writeProperty adds the property's name, flags, display name and
 * the text that the registered TypeDescriptor for its type converts the value to.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.A.V;

class ElneroEntitySerializer extends V 
{

    protected Class getSerializationType(D context)
    {
        return ElneroEntity.class;
    }

    public void serializeItem(Object data, H writer, D context) throws B
    {
        // A data item that is not an ElneroEntity fails here with ClassCastException.
        ElneroEntity entity = (ElneroEntity) data;
        writer.A("mtg", "ElneroEntity", ElneroGraphIO.MTG_NS);
        
        writer.B("type", entity.getTypeName());

        writer.A("mtg", "Properties", ElneroGraphIO.MTG_NS);
        
        // writePropertyName skips null descriptors, so an entity without one of these three roles
        // writes nothing for it.
        writePropertyName(writer, "value",entity.getValueProperty());
        writePropertyName(writer, "displayValue", entity.getDisplayValueProperty()); 
        writePropertyName(writer, "image", entity.getImageProperty());
        for(PropertyDescriptor prop : entity.getProperties())
        {
            writeProperty(writer, entity, prop);
        }

        // These two C calls match the two A calls made above, in reverse order.
        writer.C();    
        writer.C();
    }
    
    private static void writePropertyName(H writer, String name, PropertyDescriptor prop)
    {
        if(prop != null)
        {
            writer.B(name, prop.getName());
        }
    }
        
    private static void writeProperty(H writer, ElneroEntity entity, PropertyDescriptor prop)
    {
        writer.A("mtg", "Property", ElneroGraphIO.MTG_NS);

        Object value = entity.getValue(prop);
        writer.B("name", prop.getName());
        TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(prop.getType());
        writer.A("nullable", prop.isNullable());
        writer.A("hidden", prop.isHidden());
        writer.A("readonly", prop.isReadonly());
        writer.B("displayName", prop.getDisplayName());

        // The converted value is written straight as the Property element's text, not inside a
        // Value child, so ElneroEntityIO.getValue would read null from it.
        String text = typeDescriptor.convert(value);
        writer.A(text);

        // Matches the A call that began this Property.
        writer.C();
    }
}
