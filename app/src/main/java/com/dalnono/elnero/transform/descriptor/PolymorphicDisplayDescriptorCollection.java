/*
 * A package-private subclass that passes the given collections to the compound base constructor
 * and adds no members of its own.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.collections.CompoundDisplayDescriptorCollection;

class PolymorphicDisplayDescriptorCollection extends CompoundDisplayDescriptorCollection {

    public PolymorphicDisplayDescriptorCollection(DisplayDescriptorCollection... colections) {
        super(colections);
    }
}
