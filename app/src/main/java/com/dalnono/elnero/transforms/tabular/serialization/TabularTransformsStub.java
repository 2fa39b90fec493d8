/*
 * Maps the Transforms element, whose Transform children sit inline without a wrapper list. A
 * missing list reads as the immutable empty list, so callers can stream it but must not add to it.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Transforms", strict = false)
class TabularTransformsStub {
    @ElementList(name = "Transform", inline = true, required = false)
    private List<TabularTransformStub> transforms;

    public List<TabularTransformStub> getTransforms() {
        return transforms != null ? transforms : Collections.EMPTY_LIST;
    }

    public void setTransforms(List<TabularTransformStub> transforms) {
        this.transforms = transforms;
    }
}
