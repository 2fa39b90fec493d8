/*
 * Adapts an AWT Window to the WindowHandle interface by forwarding every visibility, location and
 * size call to the window that getWindow currently returns. A subclass can point the handle at
 * another window through setWindow, and later calls then go to that window.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

class DefaultWindowHandle implements WindowHandle
{
    private Window _window;

    public DefaultWindowHandle(Window window)
    {
        _window = window;
    }

    @Override
    public Window getWindow()
    {
        return _window;
    }

    /**
     * Each forwarding method reads the window through getWindow rather than the field, so a window
     * set here takes effect for every later call without rebuilding the handle.
     */
    protected void setWindow(Window window)
    {
        _window = window;
    }

    @Override
    public void setVisible(boolean value)
    {
        getWindow().setVisible(value);
    }

    @Override
    public boolean isVisible()
    {
        return getWindow().isVisible();
    }

    @Override
    public void setLocation(int x, int y)
    {
        getWindow().setLocation(x, y);
    }

    @Override
    public void setLocation(Point p)
    {
        getWindow().setLocation(p);
    }

    @Override
    public Point getLocation()
    {
        return getWindow().getLocation();
    }

    @Override
    public void setSize(int width, int height)
    {
        getWindow().setSize(width, height);
    }

    @Override
    public void setSize(Dimension d)
    {
        getWindow().setSize(d);
    }

    @Override
    public Dimension getSize()
    {
        return getWindow().getSize();
    }

    @Override
    public int getWidth()
    {
        return getWindow().getWidth();
    }

    @Override
    public int getHeight()
    {
        return getWindow().getHeight();
    }
}
