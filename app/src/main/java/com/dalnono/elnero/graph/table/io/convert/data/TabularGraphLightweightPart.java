package com.dalnono.elnero.graph.table.io.convert.data;

import java.util.Arrays;
import java.util.List;

/**
 * Lightweight representation of a graph entity or link in a graph table.
 */
public class TabularGraphLightweightPart {
	public TabularGraphPartType type;
	public List<Object> row;
	public Object[] matchPropertyValues;
	public Object[] otherPropertyValues;
	
	/**
	 * Zero until cacheHashCode() is called; equals() compares this field, so two equal parts must
	 * both be cached or both uncached to compare equal.
	 */
	protected int _hashCode = 0;
	
	// Only the type and the match property values contribute to the hash-code;
	// the other property values are left out.
	@Override
	public int hashCode()
	{
		// Throws NullPointerException if type is null; a null matchPropertyValues array hashes to
		// 0.
		return type.hashCode() + Arrays.hashCode(matchPropertyValues);
	}
	
	/**
	 * Call after type and matchPropertyValues are final, and on every part before use in hashed
	 * collections, since equals() relies on the stored value.
	 */
	public void cacheHashCode()
	{
		_hashCode = hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		
		if(obj == null)
			return false;
		
		if(!(obj instanceof TabularGraphLightweightPart))
			return false;
		
	    // The cached hash is compared first as a cheap reject before the array comparison.
	    final TabularGraphLightweightPart other = (TabularGraphLightweightPart) obj;

		// The type and match property values identify an entity or link; the other
		// property values are intentionally not compared.
		return _hashCode == other._hashCode
			   && type.equals(other.type) 
			   && Arrays.equals(matchPropertyValues, other.matchPropertyValues);
	}
	
	@Override
	public String toString()
	{
		return Arrays.toString(matchPropertyValues);
	}
}
