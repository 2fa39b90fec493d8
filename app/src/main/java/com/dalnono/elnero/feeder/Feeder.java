/*
 * Empty marker type; registries collect its implementations from the global Lookup.
 */
package com.dalnono.elnero.feeder;

public interface Feeder {

}
