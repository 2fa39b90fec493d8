package com.dalnono.elnero.graph.table.io.convert.data;

import com.dalnono.elnero.core.ElneroEntity;

import java.util.List;

/**
 * Lightweight entity read from one row; the translated entity is shared with its duplicates.
 */
public class TabularGraphLightweightEntity extends TabularGraphLightweightPart {
	/**
	 * One instance serves the kept entity and its duplicates, so it is translated once.
	 */
	public ElneroEntity elneroEntity;
	/**
	 * Equal entities from other rows, set only on the entity kept as the unique one.
	 */
	public List<TabularGraphLightweightEntity> duplicates;
}
