/*
 * Wraps a top-level AWT window behind visibility, position and size accessors, with getWindow
 * exposing the underlying Window.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

/**
 * Wrapper for a swing window.
 */
public interface WindowHandle{
    void setVisible(boolean visible);
    boolean isVisible();
    void setLocation(int x, int y);
    void setLocation(Point location);
    Point getLocation();
    void setSize(int width, int height);
    void setSize(Dimension size);
    Dimension getSize();
    Window getWindow();
    int getWidth();
    int getHeight();
}
