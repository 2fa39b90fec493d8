/*
 * Part type for a tabular link; equality and hashing still compare only the match properties.
 */
package com.dalnono.elnero.graph.table.io.convert.data;

import com.dalnono.elnero.graph.table.TabularGraphLink;

public class TabularGraphLinkType extends TabularGraphPartType {
	public TabularGraphLink tabularLink;
	
	@Override
	public String toString()
	{
		return tabularLink + " " + super.toString();
	}
}
