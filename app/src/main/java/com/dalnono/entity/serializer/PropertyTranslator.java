/*
 * Converts between PropertyDescriptor/DataSource pairs and lists of PropertyStub, in both
 * directions, using TypeRegistry to find the TypeDescriptor that converts each value. The public
 * translate methods walk a whole collection; the private overloads copy the names and flags of a
 * single property. On the way out, properties with a null value are dropped. On the way in, each
 * stub becomes a new descriptor that is added to the target collection, with its value set in the
 * DataSource.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.serializer.UnresolvedReferenceException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class PropertyTranslator {
    public PropertyTranslator() {
    }

    public List<PropertyStub> translate(PropertyDescriptorCollection props, DataSource data) {
        // A LinkedList keeps the iteration order of props, so the Property elements are written in
        // that order.
        List<PropertyStub> stubs = new LinkedList<PropertyStub>();

        Iterator i = props.iterator();
        while (i.hasNext()) {
            PropertyDescriptor propertyDescriptor = (PropertyDescriptor) i.next();
            Object value = data.getValue(propertyDescriptor);
            // A property with a null value produces no stub, so it is absent after a round trip.
            // For example, three properties with one null value give two stubs.
            if (value != null) {
                TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(propertyDescriptor.getType());
                PropertyStub stub = this.translate(propertyDescriptor, typeDescriptor);

                // The TypeDescriptor turns the value into the string stored in the Value element.
                stub.setValue(typeDescriptor.convert(value));
                stubs.add(stub);
            }
        }

        return stubs;
    }

    private PropertyStub translate(PropertyDescriptor descriptor, TypeDescriptor typeDescriptor) {
        PropertyStub stub = new PropertyStub();
        stub.setName(descriptor.getName());
        stub.setDisplayName(descriptor.getDisplayName());
        stub.setType(typeDescriptor.getTypeName());
        stub.setHidden(descriptor.isHidden());
        stub.setNullable(descriptor.isNullable());
        stub.setReadonly(descriptor.isReadonly());

        return stub;
    }

    public void translate(List<PropertyStub> propertyStubs, PropertyDescriptorCollection properties, DataSource data) throws UnresolvedReferenceException {
        if (propertyStubs != null) {
            Iterator<PropertyStub> stubIterator = propertyStubs.iterator();

            while (stubIterator.hasNext()) {
                PropertyStub stub = stubIterator.next();

                String type = stub.getType();
                TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(type);
                // An unknown type name stops the whole read, but stubs processed before it have
                // already been added to properties and data.
                if (typeDescriptor == null) {
                    throw new UnresolvedReferenceException("The data type " + type + " is not known.");
                }

                PropertyDescriptor propertyDescriptor = this.translate(stub, typeDescriptor);
                data.setValue(propertyDescriptor, typeDescriptor.convert(stub.getValue()));
                properties.add(propertyDescriptor);
            }

        }
    }

    private PropertyDescriptor translate(PropertyStub stub, TypeDescriptor typeDescriptor) {
        PropertyDescriptor propertyDescriptor = new PropertyDescriptor(typeDescriptor.getType(), stub.getName(), stub.getDisplayName());
        propertyDescriptor.setHidden(stub.isHidden());
        propertyDescriptor.setNullable(stub.isNullable());
        propertyDescriptor.setReadonly(stub.isReadonly());

        return propertyDescriptor;
    }
}
