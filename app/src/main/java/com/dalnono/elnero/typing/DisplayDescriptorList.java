/*
 * Keeps display descriptors in a linked list that rejects null entries and finds entries by name
 * with a linear scan.
 */
package com.dalnono.elnero.typing;

import java.util.LinkedList;

public class DisplayDescriptorList extends LinkedList<DisplayDescriptor> implements DisplayDescriptorCollection {
    public DisplayDescriptorList() {
    }
    
    /**
     * Goes through add, so a null element in properties throws IllegalArgumentException.
     */
    public DisplayDescriptorList(Iterable<DisplayDescriptor> properties) {
        for(DisplayDescriptor dd : properties) {
            this.add(dd);
        }
    }

    @Override
    public boolean add(DisplayDescriptor displayDescriptor) {
        if(displayDescriptor == null)
            throw new IllegalArgumentException("DisplayDescriptor may not be null.");
        return super.add(displayDescriptor);
    }

    @Override
    public boolean contains(DisplayDescriptor descriptor) {
        return super.contains(descriptor);
    }

    @Override
    public DisplayDescriptor get(String name) {
        for(DisplayDescriptor d : this) {
            if(d.getName().equals(name))
                return d;
        }
        return null;
    }
    
    @Override
    public boolean contains(String name) {
        for(DisplayDescriptor d : this) {
            if(d.getName().equals(name))
                return true;
        }
        return false;
    }
}
