/*
 * A list of DisplayDescriptor objects that can also be used as a DisplayDescriptorEnumeration.
 */
package com.dalnono.elnero.typing;

import java.util.List;

public interface DisplayDescriptorCollection extends List<DisplayDescriptor>, DisplayDescriptorEnumeration
{
    boolean add(DisplayDescriptor displayDescriptor);
}
