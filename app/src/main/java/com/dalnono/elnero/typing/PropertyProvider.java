/*
 * A data source that also exposes its property descriptors.
 */
package com.dalnono.elnero.typing;

public interface PropertyProvider extends DataSource{
    public PropertyDescriptorCollection getProperties();
}
