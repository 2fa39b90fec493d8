package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Statistics of a Seed; a count the hub does not give stays null.
 */
@Root(name = "Statistics", strict = false)
public class HubSeedStatistics {
    /**
     * Integer rather than int, so a missing attribute or JSON field leaves null instead of 0.
     */
    @Attribute(name = "TransformCount", required = false)
    @SerializedName("TransformCount")
    private Integer _transformCount;

    @Attribute(name = "EntityCount", required = false)
    @SerializedName("EntityCount")
    private Integer _entityCount;

    public Integer getTransformCount() {
        return _transformCount;
    }

    public Integer getEntityCount() {
        return _entityCount;
    }
}
