/*
 * Simple XML mapping for the collect element, which carries the enabled flag, minimum entity count
 * and ratio as attributes.
 */
package com.dalnono.elnero.collab.graph.serialization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict = false lets reading ignore unknown XML content. Every attribute is optional, and the
 * boxed types leave a missing attribute as null instead of a default.
 */
@Root(name = "collect",strict = false)
public class CollectionSettingsStub
{
    @Attribute(name = "enabled", required = false)
    private Boolean enabled;
    @Attribute(name = "min", required = false)
    private Integer minEntities;
    @Attribute(name = "ratio", required = false)
    private Double ratio;

    public CollectionSettingsStub()
    {
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }

    public Integer getMinEntities()
    {
        return minEntities;
    }

    public void setMinEntities(Integer minEntities)
    {
        this.minEntities = minEntities;
    }

    public Double getRatio()
    {
        return ratio;
    }

    public void setRatio(Double ratio)
    {
        this.ratio = ratio;
    }
}
