/*
 * Converts a global input to and from an XML stream through a stub. The descriptor goes through
 * TransformDescriptorSerializer, and the value through the descriptor's type descriptor, which
 * turns it into a string on write and back into a typed object on read. Each call makes a fresh
 * XmlSerializer, and the class holds no state.
 */
package com.dalnono.elnero.tx.inputs.global.serialize;

import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.transform.repository.serializer.TransformPropertyStub;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlobalTransformInputSerializer {
    public GlobalTransformInput read(final InputStream is) throws IOException {
        XmlSerializer ser = new XmlSerializer();
        GlobalTransformInputStub stub = ser.read(GlobalTransformInputStub.class, is);
        return translate(stub);
    }
    
    public void write(final GlobalTransformInput globalInput, final OutputStream os) throws IOException {
        XmlSerializer ser = new XmlSerializer();
        GlobalTransformInputStub stub = translate(globalInput);
        ser.write(stub, os);
    }
    
    /**
     * The descriptor must be rebuilt first because its type descriptor decides how the stored
     * string is parsed; a missing Value element reaches convert as null.
     */
    private GlobalTransformInput translate(GlobalTransformInputStub stub) throws IOException{
        TransformPropertyDescriptor descriptor = TransformDescriptorSerializer.translate(stub.getProperty());
        String strVal = stub.getValue();
        Object value = descriptor.getTypeDescriptor().convert(strVal);
        
        return new GlobalTransformInput(descriptor, value);
    }
    
    /**
     * The inverse of the read path: the value becomes text through the same type descriptor that
     * will parse it back.
     */
    private GlobalTransformInputStub translate(final GlobalTransformInput input) throws IOException{
        TransformPropertyDescriptor descriptor = input.getDescriptor();
        TransformPropertyStub propertyStub = TransformDescriptorSerializer.translate(descriptor);
        Object value = input.getValue();
        String strVal = descriptor.getTypeDescriptor().convert(value);
        
        GlobalTransformInputStub stub = new GlobalTransformInputStub();
        stub.setProperty(propertyStub);
        stub.setValue(strVal);
        
        return stub;
    }
}
