package com.dalnono.elnero.typing;

/**
 * Collection of display descriptors, such as a properties on an entity or fields in a pair.
 */
public interface DisplayDescriptorEnumeration extends Iterable<DisplayDescriptor> {
    boolean contains(DisplayDescriptor descriptor);
    
    /**
     * DisplayDescriptorList returns the first descriptor with that name, or null.
     */
    DisplayDescriptor get(String name);
    
    boolean contains(String name);
}
