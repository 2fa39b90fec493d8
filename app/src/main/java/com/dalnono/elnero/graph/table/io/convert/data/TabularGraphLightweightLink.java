package com.dalnono.elnero.graph.table.io.convert.data;

import java.util.Objects;

/**
 * Lightweight link read from one row, between two entities of the same row.
 */
public class TabularGraphLightweightLink extends TabularGraphLightweightPart {
	/**
	 * Both ends are part of the link's identity: equals and hashCode compare them.
	 */
	public TabularGraphLightweightEntity sourceEntity;
	public TabularGraphLightweightEntity targetEntity;

	// Links of one type with the same match values are equal only between the same two entities.
	@Override
	public int hashCode()
	{
		return super.hashCode() + 31 * Objects.hash(sourceEntity, targetEntity);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Ends are compared with their own equals, so links between equal entities match.
		// Direction counts: a link from A to B never equals one from B to A.
		return super.equals(obj) && obj instanceof TabularGraphLightweightLink
			   && Objects.equals(sourceEntity, ((TabularGraphLightweightLink) obj).sourceEntity)
			   && Objects.equals(targetEntity, ((TabularGraphLightweightLink) obj).targetEntity);
	}
}
