package com.dalnono.elnero.graph.table.io.convert.data;

import com.dalnono.elnero.graph.table.TabularGraphEntity;

/**
 * Entity part type of a graph table. Equal types (same entity spec and match properties) share one
 * group of matchable entities, so their entities merge.
 */
public class TabularGraphEntityType extends TabularGraphPartType {
	/**
	 * The table column this type was read for; it only feeds toString and takes no part in
	 * equality.
	 */
	public TabularGraphEntity tabularEntity;
	/**
	 * Index of the entity spec name in the list kept by TabularGraphTypes.
	 */
	public int spec;
	public TabularGraphMatchableEntities matchableEntities;

	@Override
	public int hashCode() {
		// Mixes the spec index into the part type's hash, so types equal under equals always hash
		// alike.
		return 31 * spec + super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when both the spec index and the part type's own fields match, which decides
		// what entities share a matchable group.
		return obj instanceof TabularGraphEntityType && ((TabularGraphEntityType) obj).spec == spec && super.equals(obj);
	}

	@Override
	public String toString() {
		return tabularEntity + " " + super.toString();
	}
}
