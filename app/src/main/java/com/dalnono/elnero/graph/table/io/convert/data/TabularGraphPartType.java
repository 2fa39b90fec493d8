package com.dalnono.elnero.graph.table.io.convert.data;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Arrays;

/**
 * Base class for all graph tabular parts such as groups of common entities or
 * groups of common links.
 */
public class TabularGraphPartType {
	// Property descriptors used for matching and the remaining ones.
	public PropertyDescriptor[] matchProperties;
	/**
	 * Properties not used for matching; they are left out of hashCode and equals.
	 */
	public PropertyDescriptor[] otherProperties;
	
	// Property descriptor indexes
	public int[] matchPropertyIndexes;
	/**
	 * Indexes of otherProperties, parallel to that array.
	 */
	public int[] otherPropertyIndexes;
	
	// Calculated property
	public int calculatedPropertyIndex = -1;
	
	/**
	 * Only matchProperties are hashed, so types with equal match descriptors collide by design and
	 * merge in hash maps.
	 */
	@Override
	public int hashCode() {
		// NOTE: This hash code only hashes over the identifying format for
		// link and entity matching, i.e., the matchProperties, in line with equals().
		return Arrays.hashCode(matchProperties);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		
		if(obj == null)
			return false;
		
		// instanceof allows a subclass instance to equal a base instance with the same match
		// properties.
		if(!(obj instanceof TabularGraphPartType))
			return false;
		
	    final TabularGraphPartType other = (TabularGraphPartType) obj;

		// Element-wise comparison of descriptors; two null arrays are equal.
		return Arrays.equals(matchProperties, other.matchProperties);
	}
	
	@Override
	public String toString()
	{
		return Arrays.toString(matchProperties);
	}
}
