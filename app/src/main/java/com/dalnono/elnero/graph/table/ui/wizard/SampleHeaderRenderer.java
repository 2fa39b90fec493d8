package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.util.ui.table.IconTextHeaderRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Header renderer of the sample tables: a SampleHeader shows its icon, text and entity number
 * badge, any other value shows as text.
 */
public class SampleHeaderRenderer extends IconTextHeaderRenderer
{
	/**
	 * Set on every render call and read in paint; -1 means no badge.
	 */
	private int _entityNum = -1;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// One renderer paints every header, so the badge is reset per call to keep it off
		// non-SampleHeader columns.
		_entityNum = -1;
		if(value instanceof SampleHeader)
		{
			SampleHeader header = (SampleHeader) value;
			// Replaces the icon and text super set from the value.
			setIcon(header.icon);
			setText(header.text);
			_entityNum = header.entityNum;
		}
		setHorizontalAlignment(SwingConstants.LEFT);
		return this;
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		// Zero and negative numbers draw no badge.
		if(_entityNum > 0)
		{
			IndexPainter.paint(g, _entityNum, getFont(), 5, 30);
		}
	}
}
