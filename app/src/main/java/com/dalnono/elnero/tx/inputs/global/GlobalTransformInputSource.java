package com.dalnono.elnero.tx.inputs.global;

/**
 * Where global inputs come from (a hub item, the local transforms); groups are keyed by sets of
 * sources, so implementations define equals and hashCode.
 */
public interface GlobalTransformInputSource {
    /**
     * The name shown for this source.
     */
    String getDisplayName();
}
