/*
 * Holds the settings for a floating window: its content, title and icon, whether the header and
 * close button show, whether it can be moved or resized or is modal, and where it is placed. It
 * only stores values; FloatingWindowDisplayer receives it when creating the window.
 */
package com.dalnono.elnero.util.ui.dialog;

import javax.swing.Icon;

public class FloatingWindowDescriptor
{
    /**
     * Plain int codes; setPosition accepts any int without checking it against them.
     */
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Codes for setPositionRelativeTo, choosing whether the position is taken against the screen
     * or the frame.
     */
    public static final int RELATIVE_SCREEN = 0;
    public static final int RELATIVE_FRAME = 1;
    
    /**
     * Defaults: header, close button, moving and resizing on, not modal, centered on the screen.
     */
    private boolean _showHeader = true;
    private boolean _showCloseButton = true;
    private boolean _movable = true;
    private boolean _resizable = true;
    private boolean _modal = false;
    /**
     * Typed as Object, so any kind of content can be stored; nothing here checks its type.
     */
    private Object _innerPane;
    private int _position = POSITION_CENTER;
    private int _positionRelative = RELATIVE_SCREEN;
    private String _title = "";
    private Icon _icon;
    
    /**
     * Replaces the empty default title with the given one, null included; the icon stays null
     * until setIcon is called.
     */
    public FloatingWindowDescriptor(Object innerPane, String title)
    {
        _innerPane = innerPane;
        _title = title;
    }

    public boolean isHeaderVisible()
    {
        return _showHeader;
    }

    public void setHeaderVisibile(boolean showHeader)
    {
        this._showHeader = showHeader;
    }

    public boolean isCloseButtonVisible()
    {
        return _showCloseButton;
    }

    public void setCloseButtonVisible(boolean showCloseButton)
    {
        this._showCloseButton = showCloseButton;
    }

    public boolean isMovable()
    {
        return _movable;
    }

    public void setMovable(boolean movable)
    {
        this._movable = movable;
    }

    public boolean isResizable()
    {
        return _resizable;
    }

    public void setResizable(boolean resizable)
    {
        this._resizable = resizable;
    }

    public boolean isModal()
    {
        return _modal;
    }

    public void setModal(boolean modal)
    {
        this._modal = modal;
    }

    public Object getInnerPane()
    {
        return _innerPane;
    }

    public void setInnerPane(Object innerPane)
    {
        this._innerPane = innerPane;
    }

    public int getPosition()
    {
        return _position;
    }

    public void setPosition(int position)
    {
        this._position = position;
    }

    public int getPositionRelativeTo()
    {
        return _positionRelative;
    }

    public void setPositionRelativeTo(int position)
    {
        this._positionRelative = position;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public Icon getIcon()
    {
        return _icon;
    }

    public void setIcon(Icon icon)
    {
        this._icon = icon;
    }
}
