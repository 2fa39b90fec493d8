/*
 * Orders machine descriptors by display name, which falls back to the name, in case-sensitive
 * string order.
 */
package com.dalnono.elnero.automation;

import java.util.Comparator;

public class MachineDescriptorComparator implements Comparator<MachineDescriptor> {
    @Override
    public int compare(MachineDescriptor o1, MachineDescriptor o2) {
        return o1.getDisplayName().compareTo(o2.getDisplayName());
    }
}
