/*
 * Wizard step where the user groups table columns into links and gives each column a property.
 * readSettings passes the tabular graph stored under "graphTable" to the mapping panel. validate
 * blocks the step while any link column lacks a property, selecting that link's columns and naming
 * the column. Nothing is written back to the descriptor.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.IOException;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.Exceptions;

public class LinkMappingController extends ValidatingController<MappingPanel> implements WizardDescriptor.ValidatingPanel
{
	public LinkMappingController()
	{
		setName("Map Columns to Links");
	}

	@Override
	protected MappingPanel createComponent()
	{
		return new LinkMappingPanel();
	}

	@Override
	protected void readSettings(WizardDescriptor wizard)
	{
		TabularGraph tabularGraph = (TabularGraph) wizard.getProperty("graphTable");
		try
		{
			// An IOException from the panel is only logged, and the step still opens.
			component().setTabularGraph(tabularGraph);
		}
		catch (IOException ex)
		{
			Exceptions.printStackTrace(ex);
		}
	}

	@Override
	protected void storeSettings(WizardDescriptor wizard)
	{
	}

	@Override
	public void validate() throws WizardValidationException
	{
		String id = null;
		// Reads the graph from the descriptor on each validation, so it checks the mapping as it
		// stands now.
		String error = checkAllPropertiesMapped((TabularGraph) getDescriptor().getProperty("graphTable"));
		if(error != null)
		{
			throw new WizardValidationException(component(), error, error);
		}
	}

	/**
	 * Returns the error for the first unmapped column found, or null when every link column has a
	 * property or there are no links.
	 */
	private String checkAllPropertiesMapped(TabularGraph tabularGraph)
	{
		int i = 0;
		for (TabularGraphLink tabularGraphLink : tabularGraph.getLinks())
		{
			// i is the one-based position of the link in getLinks order: the second link checked
			// gives 2.
			i++;
			int[] columns = tabularGraphLink.getColumns();
			for (int column : columns)
			{
				PropertyDescriptor property = tabularGraphLink.getProperty(column);
				if(property == null)
				{
					// The column number doubles as an index into the column names, so it must be
					// within that array.
					String columnName = tabularGraph.getColumnNames()[column];
					// Highlights every column of the offending link before the error is returned,
					// so the user sees which link to fix.
					component().select(tabularGraphLink.getColumns());
					return getUnmappedPropertyError(tabularGraphLink, i, columnName);
				}
			}
		}
		return null;
	}

	/**
	 * For link index 3 at position 2 with column "Name", this yields "3(2)->Name is not mapped to
	 * a property. All columns added to a link must be mapped."
	 */
	private String getUnmappedPropertyError(TabularGraphLink tabularGraphLink, int i, String columnName)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(tabularGraphLink.getIndex());
		sb.append("(");
		sb.append(i);
		sb.append(")->");
		sb.append(columnName);
		sb.append(" is not mapped to a property. All columns added to a link must be mapped.");
		return sb.toString();
	}
}
