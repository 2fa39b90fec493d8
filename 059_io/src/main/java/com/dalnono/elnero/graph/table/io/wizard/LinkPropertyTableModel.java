/*
 * Property table model for links. Every link uses the same manual link spec, whatever the column
 * map. A property counts as mapped as soon as any link in the tabular graph uses it.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class LinkPropertyTableModel extends PropertyTableModel
{
	@Override
	protected ElneroPartSpec getSpec(PropertyToColumnMap colMap)
	{
		return ElneroLinkSpec.getManualSpec();
	}

	@Override
	protected DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap colMap)
	{
		return getSpec(colMap).getProperties();
	}

	/**
	 * The spec argument is ignored. The scan returns true at the first link using the property,
	 * and false when none does or there are no links.
	 */
	@Override
	protected boolean isMapped(TabularGraph tabularGraph, ElneroPartSpec spec, PropertyDescriptor prop)
	{
		for (TabularGraphLink tabularGraphLink : tabularGraph.getLinks())
		{
			if(TabularGraphUtils.getProperties(tabularGraphLink).contains(prop))
			{
				return true;
			}
		}
		return false;
	}

}
