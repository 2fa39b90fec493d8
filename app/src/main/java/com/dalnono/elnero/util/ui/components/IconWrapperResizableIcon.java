/*
 * Adapts a fixed-size Swing Icon to Flamingo's ResizableIcon by reporting a requested size and
 * painting the original icon centred in it, without scaling.
 */
package com.dalnono.elnero.util.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public class IconWrapperResizableIcon implements ResizableIcon
{
	private Dimension _size = new Dimension();
	private final Icon _delegate;

	public IconWrapperResizableIcon( Icon delegate )
	{
		_delegate = delegate;
		_size.height = _delegate.getIconHeight();
		_size.width = _delegate.getIconWidth();
	}

	@Override
	public void setDimension( Dimension newDimension )
	{
		// A new size is taken only when it is larger than the icon's own in both width and height;
		// anything else is ignored, so the reported size stays at or above the natural size.
		if( newDimension.height > _delegate.getIconHeight() && newDimension.width > _delegate.getIconWidth() )
		{
			_size = newDimension;
		}
	}

	@Override
	public int getIconHeight()
	{
		return _size.height;
	}

	@Override
	public int getIconWidth()
	{
		return _size.width;
	}

	@Override
	public void paintIcon( Component c, Graphics g, int x, int y )
	{
		if( _delegate != null )
		{
			// A 16 by 16 icon in a 24 by 24 size is drawn 4 pixels in from each edge.
			int xOffset = (getIconWidth() - _delegate.getIconWidth()) / 2;
			int yOffset = (getIconHeight() - _delegate.getIconHeight()) / 2;
			_delegate.paintIcon( c, g, x + xOffset, y + yOffset );
		}
		else
		{
			g.setColor( Color.red );
			g.fillRect( x, y, getIconWidth(), getIconHeight() );
		}
	}
}
