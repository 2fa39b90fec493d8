/*
 * Counts how often one entity type name was detected in a column. Equality and hash use only the
 * type name, so a list lookup with a fresh counter finds the stored one whatever its count.
 * Sorting puts the highest count first and breaks ties by type name, ascending; for example,
 * counts A=2, B=2 and C=5 sort as C, A, B.
 */
package com.dalnono.elnero.graph.table.io;

import java.util.Objects;

public final class EntityHitCounter implements Comparable<EntityHitCounter> {
	private final String typeName;
	private int count;
	
	public EntityHitCounter(String typeName) {
		this.typeName = typeName;
		this.count = 0;
	}
	
	public String getTypeName() {
		return this.typeName;
	}
	
	public int getCount() { 
		return this.count;
	}
	
	public void incrementCount() {
		this.count++;
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 31 * hash + Objects.hashCode(this.typeName);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EntityHitCounter other = (EntityHitCounter) obj;
		return Objects.equals(this.typeName, other.typeName);
	}

	@Override
	public int compareTo(EntityHitCounter o) {
		// Descending order ...
		int compareTo = new Integer(this.count).compareTo(o.count) * -1;
		if (compareTo == 0) {
			// Equal counts fall back to type name order, so the first counter is the same for a
			// given set of hits.
			compareTo = this.typeName.compareTo(o.typeName);
		}
		return compareTo;
	}

	@Override
	public String toString() {
		return "EntityHitCounter{" + "typeName=" + typeName + ", count=" + count + '}';
	}
}
