/*
 * Converts a TransformSet to and from XML through TransformSetStub. write turns the set into a
 * stub and hands it to XmlSerializer, and read parses a stub and rebuilds the set from it. The
 * stub carries the name, description, custom flag and transform names in list order. Each call
 * creates its own XmlSerializer, and the built-in implementation has no fields, so calls share no
 * state.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.openide.util.Lookup;

/**
 * Reads and writes transform sets. getDefault prefers a registered implementation and falls back
 * to the built-in one.
 */
public abstract class TransformSetSerializer
{
    public static TransformSetSerializer getDefault()
    {
        // A lookup miss gives null, and the fallback is then a new instance on each call rather
        // than a cached one.
        TransformSetSerializer serializer = Lookup.getDefault().lookup(TransformSetSerializer.class);
        if (serializer == null)
        {
            serializer = new DefaultTransformSetSerializer();
        }
        return serializer;
    }

    public abstract void write(TransformSet set, OutputStream stream) throws XmlSerializationException;
    public abstract TransformSet read(InputStream stream) throws XmlSerializationException;


    private static class DefaultTransformSetSerializer extends TransformSetSerializer
    {
        public DefaultTransformSetSerializer()
        {
        }

        @Override
        public void write(TransformSet set, OutputStream stream) throws XmlSerializationException
        {
            XmlSerializer serializer = new XmlSerializer();
            TransformSetStub stub = translate(set);
            // The stub is fully built before writing starts, so a failure in translate happens
            // before any bytes reach the stream.
            serializer.write(stub, stream);
        }
        
        @Override
        public TransformSet read(InputStream stream) throws XmlSerializationException
        {
            XmlSerializer serializer = new XmlSerializer();
            // The raw stub still holds names exactly as found in the file, and cleaning happens
            // only in translate.
            TransformSetStub stub = serializer.read(TransformSetStub.class, stream);
            return translate(stub);
        }

        private TransformSetStub translate(TransformSet set)
        {
            TransformSetStub stub = new TransformSetStub();
            stub.setName(set.getName());
            stub.setDescription(set.getDescription());
            stub.setCustom(set.isCustom());
            // Copies the transforms into a list, so the stub keeps its own order and size at write
            // time.
            stub.setTransforms(new ArrayList<String>(set.getAllTransforms()));
            return stub;
        }

        /**
         * The set name and each transform name pass through removePathChangeCharacters, because
         * these names come from the file being read.
         */
        private TransformSet translate(TransformSetStub stub)
        {
            String setName = stub.getName();
            setName = FileUtilities.removePathChangeCharacters(setName);
            // The cleaned name becomes the set's name, so a set read back may be named differently
            // from the text in the file.
            TransformSet set = new TransformSet(setName);
            set.setDescription(stub.getDescription());
            set.setCustom(stub.isCustom());
            // Transforms are added in stub order after cleaning, so two names that clean to the
            // same string are both passed to addTransform.
            for (String transform : stub.getTransforms())
            {
                transform = FileUtilities.removePathChangeCharacters(transform);
                set.addTransform(transform);
            }
            return set;
        }
    }
    
}
