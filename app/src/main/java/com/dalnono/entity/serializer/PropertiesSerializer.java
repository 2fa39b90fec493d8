/*
 * Writes a property set, taken from descriptors plus their values in a DataSource, as one
 * Properties XML element, and reads such an element back into collections the caller supplies.
 * PropertyTranslator does the conversion in each direction; this class only wraps the stub list
 * and runs the XmlSerializer.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PropertiesSerializer
{
    public void write(OutputStream os, PropertyDescriptorCollection props, DataSource data) throws XmlSerializationException
    {
        List<PropertyStub> propStubs = new PropertyTranslator().translate(props, data);
        PropertiesStub stub = new PropertiesStub(propStubs);
        new XmlSerializer().write(stub, os);
    }


    public void read(InputStream is, PropertyDescriptorCollection props, DataSource data) throws XmlSerializationException
    {
        PropertiesStub stub = new XmlSerializer().read(PropertiesStub.class, is);
        if(stub != null)
        {
            // Results go into the props and data passed in; the method returns nothing.
            new PropertyTranslator().translate(stub.getPropertiess(), props, data);
        }
    }
}
