/*
 * Builds one-element enumerations; singleton rejects a null descriptor through
 * DisplayDescriptorList.add.
 */
package com.dalnono.elnero.typing;

/**
 * Some standard display descriptor enumerations.
 */
public class DisplayDescriptors {
    private DisplayDescriptors() {
    }
    
    public static DisplayDescriptorEnumeration singleton(DisplayDescriptor d) {
        DisplayDescriptorList list = new DisplayDescriptorList();
        list.add(d);
        return list;
    }
}
