/*
 * Converts a PropertyConfiguration to and from XML by way of a PropertiesStub object tree. Writing
 * translates the properties and groups into stubs and hands the finished stub to XmlSerializer.
 * Reading parses a stub and runs the same translators the other way. The "value" special property
 * travels only as a property name and is reattached to the matching descriptor after the
 * properties are rebuilt.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FieldsSerializer
{
    public PropertiesStub createSerializationStub(PropertyConfiguration config) throws XmlSerializationException
    {
        DisplayDescriptorTranslator trans = new DisplayDescriptorTranslator();
        GroupsTranslator groupsTrans = new GroupsTranslator();
        List<FieldStub> fields = trans.translate(config.getProperties());
        FieldGroupsStub groups = groupsTrans.translate(config.getGroups());
        PropertiesStub fieldsStub = new PropertiesStub(fields, groups);
        // Only the name of the "value" special property is stored, and a configuration without one
        // leaves this attribute null.
        fieldsStub.setValueProperty(getSpecialProperty(config, "value"));
        return fieldsStub;
    }

    public void write(OutputStream out, PropertyConfiguration config) throws XmlSerializationException
    {
        XmlSerializer ser = new XmlSerializer();
        ser.write(createSerializationStub(config), out);
    }

    private static String getSpecialProperty(PropertyConfiguration config, String property)
    {
        PropertyDescriptor pd = config.getSpecialProperty(property);
        if(pd == null)
            return null;
        else
            return pd.getName();
    }

    public PropertyConfiguration readSerializationStub(PropertiesStub propStub) throws XmlSerializationException
    {
        // A null stub yields a null configuration rather than an exception, so callers of this
        // method and of read must handle a null result.
        if(propStub == null)
            return null;

        GroupsTranslator groupsTrans = new GroupsTranslator();
        DisplayDescriptorTranslator trans = new DisplayDescriptorTranslator();
        PropertyConfiguration config = new PropertyConfiguration(trans.translate(propStub.getFields()), groupsTrans.translate(propStub.getGroups()));
        // This must run after the constructor because the stored name is looked up among the
        // properties that the configuration was just built from.
        addSpecialProperty(config, "value", propStub.getValueProperty());
        return config;
    }

    public PropertyConfiguration read(InputStream in) throws XmlSerializationException
    {
        XmlSerializer ser = new XmlSerializer();
        PropertiesStub fieldsStub = ser.read(PropertiesStub.class, in);
        return readSerializationStub(fieldsStub);
    }

    private static void addSpecialProperty(PropertyConfiguration config, String property, String fieldName)
    {
        // The lookup is by field name in the configuration's properties, so a name with no
        // matching property leaves the special property unset without any error.
        DisplayDescriptor dd = config.getProperties().get(fieldName);
        if(dd != null)
            config.setSpecialProperty(property, dd);
    }
}
