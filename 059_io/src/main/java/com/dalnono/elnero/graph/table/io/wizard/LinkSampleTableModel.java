/*
 * Sample table model for the link step. Headers show whether a column belongs to a link, and
 * clicks on headers extend or shrink links. A click on a linked column selects the whole link.
 * Ctrl-toggling adds or removes columns when the selection touches exactly one link. Link and
 * column-name events from the tabular graph refresh the headers.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JTable;

import org.openide.util.ImageUtilities;

public class LinkSampleTableModel extends SampleTableModel
{

	/**
	 * A column in a link gets a SampleHeader: the 32-pixel link icon, HTML with the column name
	 * and property name, and the link index. The property name is empty when the column has no
	 * property yet. Any other column gets an HTML header reading "Unmapped".
	 */
	@Override
	protected Object getHeaderValue(int col)
	{
		TabularGraphLink tabularGraphLink = TabularGraphUtils.getLink(getTabularGraph(), col);
		
		String colName = getTabularGraph().getColumnNames()[col];
		Object header = null;
		if(tabularGraphLink != null)
		{
			PropertyDescriptor property = tabularGraphLink.getProperty(col);
			Image icon = ElneroLinkSpec.getManualSpec().getIcon(32);
			String propName = property != null ? property.getDisplayName() : "";
			String html = createHTMLHeader(colName, propName);
			header = new SampleHeader(ImageUtilities.image2Icon(icon), html, tabularGraphLink.getIndex());
		}
		else
		{
			header = createHTMLHeader(colName, "Unmapped");
		}
		return header;
	}

	/**
	 * Selects every column of the clicked column's link, but only when the table is a
	 * CustomizedSelectionTable.
	 */
	@Override
	protected void onColumnSelected(int column)
	{
		TabularGraphLink tabularGraphLink = TabularGraphUtils.getLink(getTabularGraph(), column);
		if(tabularGraphLink != null)
		{
			JTable table = getTable();
			if(table instanceof CustomizedSelectionTable)
			{
				((CustomizedSelectionTable) table).select(tabularGraphLink.getColumns());
			}
		}
	}

	/**
	 * Acts only when the selection touches exactly one link. An added column already in some link
	 * is left alone; a free one joins with the next unused property. A removed column is dropped
	 * from the link. The headers refresh in both cases.
	 */
	@Override
	protected void onColumnToggled(int[] selection, int column, boolean added)
	{
		TabularGraph tabularGraph = getTabularGraph();
		List<TabularGraphLink> tabularGraphLinks = TabularGraphUtils.getLinks(tabularGraph, selection);
		if(tabularGraphLinks.size() == 1)
		{
			TabularGraphLink tabularGraphLink = tabularGraphLinks.get(0);
			if(added)
			{
				TabularGraphLink columnGraphLink = TabularGraphUtils.getLink(tabularGraph, column);
				if(columnGraphLink == null)
				{
					PropertyDescriptor nextUnusedProperty = TabularGraphUtils.getNextUnusedProperty(tabularGraphLink);
					tabularGraphLink.put(column, nextUnusedProperty);
				}
			}
			else
			{
				tabularGraphLink.remove(column);
			}
			
			updateTableHeaders();
		}
	}

	@Override
	protected void onTabularGraphChanged(PropertyChangeEvent evt)
	{
		// Calls the base handler first, then returns early while isUpdatingTabularGraph is true.
		super.onTabularGraphChanged(evt);
		
		if(isUpdatingTabularGraph())
			return;
		
		// Only these four event names trigger a header refresh.
		if(("linkAdded".equals(evt.getPropertyName())) ||
			("linkRemoved".equals(evt.getPropertyName())) ||
			("linkUpdated".equals(evt.getPropertyName())) ||
			("columnNamesChanged".equals(evt.getPropertyName())))
		{
			updateTableHeaders();
		}
	}
}
