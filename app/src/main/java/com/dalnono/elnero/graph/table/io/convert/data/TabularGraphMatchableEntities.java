package com.dalnono.elnero.graph.table.io.convert.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to keep track of matchable entities as a pair where one is the type
 * and the other the lightweight representation of the entity.
 */
public class TabularGraphMatchableEntities {
	/**
	 * Kept parallel: the type at index i belongs to the entity at index i, so add to both lists
	 * together.
	 */
	public List<TabularGraphEntityType> types = new ArrayList<>();
	public List<TabularGraphLightweightEntity> entities = new ArrayList<>();
}
