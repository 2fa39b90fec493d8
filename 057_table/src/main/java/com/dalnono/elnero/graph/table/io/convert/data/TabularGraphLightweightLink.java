package com.dalnono.elnero.graph.table.io.convert.data;

/**
 * Lightweight link read from one row, between two entities of the same row.
 */
public class TabularGraphLightweightLink extends TabularGraphLightweightPart {
	public TabularGraphLightweightEntity sourceEntity;
	public TabularGraphLightweightEntity targetEntity;
}
