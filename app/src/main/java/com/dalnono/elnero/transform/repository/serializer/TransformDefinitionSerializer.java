/*
 * Reads and writes a TransformDefinition as XML by going through TransformDefinitionStub. Reading
 * parses the stub and then converts its descriptor and settings parts, while writing builds the
 * stub from the definition and then serializes it. TransformDescriptorSerializer and
 * TransformSettingsSerializer do the conversions, and this class joins their results. Each call
 * creates its own XmlSerializer, so no serializer state carries over between calls.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class TransformDefinitionSerializer
{
    public TransformDefinition read(InputStream in) throws XmlSerializationException
    {
        final XmlSerializer serializer = new XmlSerializer();
        TransformDefinitionStub tdStub = serializer.read(TransformDefinitionStub.class, in);
        return translate(tdStub);
    }

    private TransformDefinition translate(TransformDefinitionStub tdStub) throws XmlSerializationException
    {
        TransformDescriptor descriptor = TransformDescriptorSerializer.translate(tdStub.getDescriptor());
        // Settings are optional in the XML, so the stub's settings may be null here and are passed
        // on unchanged.
        TransformSettings settings = TransformSettingsSerializer.translate(tdStub.getSettings());
        return new TransformDefinition(descriptor, settings);
    }

    /**
     * The export flag reaches only the settings conversion; the descriptor is translated the same
     * way either way.
     */
    public void write(TransformDefinition transformDefinition, OutputStream out, boolean export) throws XmlSerializationException
    {
        final XmlSerializer serializer = new XmlSerializer();
        TransformDefinitionStub tdStub = translate(transformDefinition, export);
        serializer.write(tdStub, out);
    }

    private TransformDefinitionStub translate(TransformDefinition transformDefinition, boolean export) throws XmlSerializationException
    {
        TransformDescriptorStub tdStub = TransformDescriptorSerializer.translate(transformDefinition);
        TransformSettingsStub tsStub = TransformSettingsSerializer.translate(transformDefinition, transformDefinition.getProperties(), export);
        TransformDefinitionStub tdfStub = new TransformDefinitionStub();
        tdfStub.setDescriptor(tdStub);
        tdfStub.setSettings(tsStub);
        return tdfStub;
    }
}
