/*
 * Converts a TransformSeed to and from XML by way of TransformSeedStub, an annotated mirror that
 * XmlSerializer can handle. getDefault returns an implementation registered in the NetBeans global
 * Lookup and falls back to the private default. Writing turns the seed into a stub and serializes
 * it. The stub holds the URL, name, description, enabled flag, global property descriptors and the
 * non-default setting values as strings. Reading deserializes a stub, rebuilds the descriptors
 * first, then uses them to key the setting values. URL or descriptor translation errors are only
 * printed, and the conversion goes on without those parts.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.serializer.UnresolvedReferenceException;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public abstract class TransformSeedSerializer
{
    /**
     * Another module can replace the default by registering its own implementation in Lookup; when
     * none is registered, each call creates a new default instance.
     */
    public static TransformSeedSerializer getDefault()
    {
        TransformSeedSerializer serializer = Lookup.getDefault().lookup(TransformSeedSerializer.class);
        if (serializer == null)
        {
            serializer = new DefaultTransformSeedSerializer();
        }
        return serializer;
    }

    /**
     * For each global property, export is passed to
     * TransformSettingsSerializer.shouldPersistValue, which decides whether that property's
     * current value is written.
     */
    public abstract void write(TransformSeed seed, OutputStream stream, boolean export) throws XmlSerializationException;
    public abstract TransformSeed read(InputStream stream) throws XmlSerializationException;


    private static class DefaultTransformSeedSerializer extends TransformSeedSerializer
    {
        public DefaultTransformSeedSerializer()
        {
        }

        @Override
        public void write(TransformSeed seed, OutputStream stream, boolean export) throws XmlSerializationException
        {
            XmlSerializer serializer = new XmlSerializer();
            TransformSeedStub stub = translate(seed, export);
            serializer.write(stub, stream);
        }
        
        @Override
        public TransformSeed read(InputStream stream) throws XmlSerializationException
        {
            XmlSerializer serializer = new XmlSerializer();
            TransformSeedStub stub = serializer.read(TransformSeedStub.class, stream);
            return translate(stub);
        }

        private TransformSeedStub translate(TransformSeed seed, boolean export)
        {
            TransformSeedStub stub = new TransformSeedStub();
            try
            {
                // If the seed's URL cannot become a java.net.URL, the stack trace is printed and
                // the stub's url is left null.
                stub.setUrl(seed.getUrl().getURL());
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
            stub.setDisplayName(seed.getDisplayName());
            stub.setDescription(seed.getDescription());
            stub.setEnabled(seed.isEnabled());
            
            DisplayDescriptorCollection globalTxProperties = seed.getGlobalTxProperties();
            try
            {
                // If a descriptor cannot be resolved, the error is printed and the stub's global
                // properties stay null.
                stub.setGlobalTxProperties(TransformDescriptorSerializer.translate(globalTxProperties));
            } catch (UnresolvedReferenceException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            
            stub.setGlobalTxSettings(translateGlobalTxSettings(seed, export));
            
            return stub;
        }
        
        /**
         * Builds one stub per global property descriptor, in collection order, and each stub
         * always carries a name and a type name. A value is set only when the property is
         * persisted, settings exist, the value is non-null and it differs from the descriptor
         * default. Example: with default 10, a current value of 10 gives a stub with no value
         * text, while 25 gives a stub holding the type descriptor's string form of 25. With no
         * descriptors, the result is an empty list.
         */
        private ArrayList<TransformSettingsPropertyStub> translateGlobalTxSettings(TransformSeed seed, boolean export) {
            DataSource settings = seed.getGlobalTxSettings();
            ArrayList<TransformSettingsPropertyStub> propertyStubs = new ArrayList();
            
            DisplayDescriptorCollection globalTxProps = seed.getGlobalTxProperties();
            
            if (globalTxProps != null) {
                for (DisplayDescriptor dd : globalTxProps) {
                    boolean persistValue = TransformSettingsSerializer.shouldPersistValue(dd, export);
                    TransformSettingsPropertyStub propStub = new TransformSettingsPropertyStub(dd.getName(), dd.getTypeDescriptor().getTypeName());
                    if (settings != null) {
                        // A property that is not persisted is treated as having a null value, so
                        // its stub is written with no value text.
                        Object fromValue = persistValue ? settings.getValue(dd) : null;
                        if (fromValue != null) {
                            // equals is called on the current value, which is known to be
                            // non-null, so a null default never matches and the value is written.
                            if (!fromValue.equals(dd.getDefaultValue())) {
                                // The type descriptor turns the value into its string form.
                                String toValue = dd.getTypeDescriptor().convert(fromValue);
                                propStub.setValue(toValue);
                            }
                        }
                    }
                    propertyStubs.add(propStub);
                }
            }
            
            return propertyStubs;
        }

        /**
         * The url attribute is required on TransformSeedStub, so a stub read without error has a
         * URL, which is carried into FastURL through its string form.
         */
        private TransformSeed translate(TransformSeedStub stub)
        {
            FastURL url = new FastURL(stub.getUrl().toString());
            String displayName = stub.getDisplayName();
            String description = stub.getDescription();
            
            //global transform properties
            DisplayDescriptorCollection globalTxProps = null;
            try
            {
                // If this fails, globalTxProps stays null, and the settings translation below then
                // returns an empty data source.
                globalTxProps = TransformDescriptorSerializer.translate(stub.getGlobalTxProperties());
            } catch (UnresolvedReferenceException ex)
            {
                Exceptions.printStackTrace(ex);
            }
            
            //global transform settings (property values)
            DataSource globalTxSettings = translateGlobalTxSettings(globalTxProps, stub.getGlobalTxSettings());
            
            // The seed is built from the descriptors and their values, and the enabled flag is
            // applied afterwards.
            TransformSeed seed = new TransformSeed(url, displayName, description, globalTxProps, globalTxSettings);
            seed.setEnabled(stub.isEnabled());
            
            return seed;
        }
        
        //Translate setting stubs to a data source
        private DataSource translateGlobalTxSettings(DisplayDescriptorCollection globalTxProps, List<TransformSettingsPropertyStub> globalTxSettings) {
            // If either input is missing, the result is an empty data source rather than null, so
            // TransformSeed always receives a DataSource.
            if (globalTxSettings == null || globalTxProps == null) {
                return DataSources.empty();
            }
            
            //string value -> real value
            DataSources.Map dataSource = new DataSources.Map();
            
            for (TransformSettingsPropertyStub propStub: globalTxSettings) {
                // Conversion runs before the name lookup, so even stubs that are skipped below
                // still have their value converted.
                Object value = Converter.convertFrom(propStub.getValue(), propStub.getType());

                // This dereferences globalTxProps, which is non-null here because a failed
                // property translation returns the empty data source above.
                DisplayDescriptor dd = globalTxProps.get(propStub.getName());
                if (dd != null) { //skip settings without a matching property
                    dataSource.put(dd, value);
                }
            }
            
            return dataSource;
        }
    }    
}
