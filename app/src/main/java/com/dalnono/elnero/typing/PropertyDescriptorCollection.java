/*
 * Extends a standard Collection of property descriptors with removal by name and with bulk add or
 * remove against another descriptor collection. It also inherits the lookups of the enumeration
 * interface.
 */
package com.dalnono.elnero.typing;

import java.util.Collection;

public interface PropertyDescriptorCollection extends Collection<PropertyDescriptor>, PropertyDescriptorEnumeration {
    @Override
    public boolean add(PropertyDescriptor pd);
    public boolean remove(PropertyDescriptor pd);
    public boolean remove(String name);
    public void removeAll(PropertyDescriptorCollection pdc);
    public void addAll(PropertyDescriptorCollection pdc);
}
