/*
 * Link version of the mapping panel. It supplies the link sample and property table models and
 * answers the base class's callbacks with TabularGraphLink objects. Choosing a link from the
 * Map-to list adds the currently selected columns to that link in the tabular graph.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkMappingPanel extends MappingPanel
{
	private static final String HINT_UNMAPPED = "To create a link: Select multiple \"Unmapped\" columns that should be mapped to a link and then select the link from the \"Map to\" list.";
	private static final String HINT_MAPPED_ONE = "To modify a link: To add or remove a column from the selected link hold down <Ctrl> and click on the column. To change the property mapping change the appropriate value in the \"Property\" column above.";
	private static final String HINT_MAPPED_MANY = "To unmap columns: Click the \"Unmap column(s)\" button to unmap the selected columns.";

	public LinkMappingPanel()
	{
		super(new LinkSampleTableModel(), new LinkPropertyTableModel());
	}

	/**
	 * Sorts a copy, so the graph's own link list keeps its order. The comparison ignores case on
	 * toString: "link b" sorts after "Link A".
	 */
	@Override
	protected List getMappableItems()
	{
		List<TabularGraphLink> links = new ArrayList<>(getTabularGraph().getLinks());
		Collections.sort(links, new Comparator<TabularGraphLink>()
		{
			@Override
			public int compare(TabularGraphLink o1, TabularGraphLink o2)
			{
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
		return links;
	}

	@Override
	protected Object getItem(int column)
	{
		return TabularGraphUtils.getLink(getTabularGraph(), column);
	}

	@Override
	protected List getItems(int[] columns)
	{
		return TabularGraphUtils.getLinks(getTabularGraph(), columns);
	}

	/**
	 * Links are their own mapped items, so no lookup is needed.
	 */
	@Override
	protected Object getMappedItem(Object item)
	{
		return item;
	}
	
	/**
	 * The item must be a TabularGraphLink, or the cast throws ClassCastException.
	 */
	@Override
	protected void onComboChanged(Object item)
	{
		int[] columns = getSelectedColumns();
		TabularGraphLink link = (TabularGraphLink) item;
        TabularGraph g = getTabularGraph();
		g.addColumns(link, columns);
	}
	
	@Override
	protected String getHint(int selectedHintIndex)
	{
		// Hint indexes 0, 1 and 2 select the unmapped, single-link and multi-selection hints. Any
		// other index yields an empty string.
		switch(selectedHintIndex)
		{
			case 0:
				return HINT_UNMAPPED;
			case 1:
				return HINT_MAPPED_ONE;
			case 2:
				return HINT_MAPPED_MANY;
		}
		return "";
	}
}
