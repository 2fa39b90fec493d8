package com.dalnono.elnero.graph.table.ui.wizard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Sample header renderer whose content can be drawn turned a quarter, reading upwards or
 * downwards, for narrow columns.
 */
public class SampleHeaderRendererRotated extends SampleHeaderRenderer
{
	public enum LabelDirection
	{
		HORIZONTAL, VERTICAL_UP, VERTICAL_DOWN
	}

	private LabelDirection _direction = LabelDirection.HORIZONTAL;
	/**
	 * True while painting turned, so the label lays itself out in the swapped size.
	 */
	private boolean _painting;

	public void setDirection(LabelDirection direction)
	{
		_direction = direction;
	}

	private boolean isVertical()
	{
		return _direction != LabelDirection.HORIZONTAL;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// Swapped so a vertical header asks for the height its turned text needs.
		return isVertical() ? new Dimension(d.height, d.width) : d;
	}

	@Override
	public int getWidth()
	{
		return _painting ? super.getHeight() : super.getWidth();
	}

	@Override
	public int getHeight()
	{
		return _painting ? super.getWidth() : super.getHeight();
	}

	@Override
	public void paint(Graphics g)
	{
		if(!isVertical())
		{
			super.paint(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if(_direction == LabelDirection.VERTICAL_UP)
		{
			// Origin at the bottom left, turned so text reads upwards.
			g2.translate(0, super.getHeight());
			g2.rotate(-Math.PI / 2);
		}
		else
		{
			// Origin at the top right, turned so text reads downwards.
			g2.translate(super.getWidth(), 0);
			g2.rotate(Math.PI / 2);
		}
		_painting = true;
		try
		{
			super.paint(g2);
		}
		finally
		{
			// Reset even if painting throws; only the copy was transformed.
			_painting = false;
			g2.dispose();
		}
	}
}
