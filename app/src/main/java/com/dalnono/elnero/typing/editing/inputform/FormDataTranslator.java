/*
 * Converts between a DataSource's typed values and PropertyStub entries in both directions: the
 * first translate flattens values for writing, and the last pushes stubs that were read back into
 * a data source. Properties are matched by name, and on reading also by type name.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.serializer.UnresolvedReferenceException;

import java.util.LinkedList;
import java.util.List;

class FormDataTranslator
{
    /**
     * Walks the descriptors and falls back to each descriptor's default when the source has no
     * value; a property that is still null after that is left out of the result.
     */
    public List<PropertyStub> translate(DisplayDescriptorEnumeration properties, DataSource data)
    {
        List<PropertyStub> stubs = new LinkedList<PropertyStub>();
        
        for (DisplayDescriptor desc : properties)
        {
            Object value = data.getValue(desc);
            if(value == null)
                value = desc.getDefaultValue();
            
            if(value != null)
            {
                // The type descriptor is looked up in the default registry by the descriptor's
                // type, and it supplies both the stub's type name and the conversion of the value.
                TypeDescriptor td = TypeRegistry.getDefault().getType(desc.getType());
                PropertyStub stub = translate(desc, td);
                stub.setValue(td.convert(value));                
                stubs.add(stub);
            }

        }
        
        return stubs;
    }

    private PropertyStub translate(PropertyDescriptor descriptor, TypeDescriptor td)
    {
        PropertyStub stub = new PropertyStub();
        stub.setName(descriptor.getName());
        stub.setType(td.getTypeName());
        return stub;
    }

    /**
     * A null list does nothing; a stub whose name has no descriptor, or whose type name differs
     * from the descriptor's, is skipped without error, so only matching values reach the data
     * source.
     */
    public void translate(List<PropertyStub> stubs, DisplayDescriptorEnumeration properties, DataSource data) throws UnresolvedReferenceException
    {
        if(stubs != null)
        {
            for (PropertyStub stub : stubs)
            {
                String type = stub.getType();
                DisplayDescriptor desc = properties.get(stub.getName());
                if(desc != null)
                {
                    if(desc.getTypeDescriptor().getTypeName().equals(type))
                    {
                        Object value = desc.getTypeDescriptor().convert(stub.getValue());
                        data.setValue(desc, value);
                    }
                }
            }    
        }
    }
}
