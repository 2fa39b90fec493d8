/*
 * Renders sample-table headers left-aligned and, for SampleHeader values with a positive entity
 * number, paints that number through IndexPainter after the normal header is drawn.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.util.ui.table.IconTextHeaderRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class SampleHeaderRenderer extends IconTextHeaderRenderer
{
	/**
	 * Set by each call to getTableCellRendererComponent, which runs just before paint for the same
	 * cell; -1 means there is nothing to draw.
	 */
	private int _entityNum = -1;
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if(value instanceof SampleHeader)
		{
			_entityNum = ((SampleHeader) value).entityNum;
		}
		else
		{
			_entityNum = -1;
		}
		setHorizontalAlignment(SwingConstants.LEFT);
		return this;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// Non-header values and an entity number of zero both skip the extra painting.
		if(_entityNum > 0)
		{
			IndexPainter.paint(g, _entityNum, getFont(), 5, 30);
		}
	}
}
