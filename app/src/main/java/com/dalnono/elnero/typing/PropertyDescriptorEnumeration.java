/*
 * Describes iteration over property descriptors with lookup by descriptor or by name.
 */
package com.dalnono.elnero.typing;

public interface PropertyDescriptorEnumeration extends Iterable<PropertyDescriptor> {
    public boolean contains(PropertyDescriptor pd);
    public boolean contains(String name);
    public PropertyDescriptor get(String name);
}
