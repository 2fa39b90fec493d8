package com.dalnono.elnero.typing;

import java.util.List;

/**
 * Extension of List that accepts only display descriptors 
 */
public interface DisplayDescriptorCollection extends List<DisplayDescriptor>, DisplayDescriptorEnumeration {    
    /**
     * DisplayDescriptorList rejects null with IllegalArgumentException.
     */
    @Override
    boolean add(DisplayDescriptor descriptor);   
}
