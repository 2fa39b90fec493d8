/*
 * Resizes a destination component from mouse drags on a source component, using the cursor shown
 * on the source to choose which side moves. Hovering maps the pointer position to an edge and
 * shows the matching resize cursor. A press with such a cursor saves the destination's size,
 * location and the press point, and each drag then rebuilds the bounds from those saved values.
 * setSource registers the listener, and it also makes the source the destination unless
 * setDestination was called first. isResizing is true from any press until its release, whether or
 * not a resize began.
 */
package com.dalnono.elnero.util.ui.slide;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that handles resizing a widget depending on what cursor has
 * been set on the source component
 * 
 */
class SlideWindowSizer extends MouseAdapter {

    /**
     * Edge codes used only inside this class to link a pointer position to a cursor.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_N = 1;
    private static final int EDGE_S = 2;
    private static final int EDGE_E = 3;
    private static final int EDGE_W = 4;
    private static final int EDGE_NE = 5;
    private static final int EDGE_SE = 6;
    private static final int EDGE_SW = 7;
    private static final int EDGE_NW = 8;
    private Component _destination;
    private Component _source;
    private Point _pressed;
    private Point _location;
    private Cursor _originalCursor;
    /**
     * At 1 by 1, getDragDistance adds half a step of 0, so drags move in whole pixels.
     */
    private Dimension _snapSize = new Dimension(1, 1);
    private int _compStartHeight;
    private int _compStartWidth;
    /**
     * Set by every press, resize or not, and cleared on release.
     */
    private boolean _mouseDown = false;

    public SlideWindowSizer() {
    }

    /**
     * Each call registers this listener on the given component; the destination falls back to it
     * only when none was set earlier.
     */
    public void setSource(Component comp) {
        if (_destination == null) {
            _destination = comp;
        }
        _source = comp;
        _source.addMouseListener(this);
        _source.addMouseMotionListener(this);
    }

    public void setDestination(Component comp) {
        _destination = comp;
    }

    public boolean isResizing() {
        return _mouseDown;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The snapshot that mouseDragged reads is taken only when a resize cursor is showing at
        // the press.
        if (isResizeCursor(e.getComponent().getCursor().getType())) {
            _compStartHeight = _destination.getSize().height;
            _compStartWidth = _destination.getSize().width;
            _pressed = e.getLocationOnScreen();
            _location = _destination.getLocation();
        }
        _mouseDown = true;
    }

    private boolean isResizeCursor(int cursorType) {
        switch (cursorType) {
            case Cursor.N_RESIZE_CURSOR:
            case Cursor.S_RESIZE_CURSOR:
            case Cursor.E_RESIZE_CURSOR:
            case Cursor.W_RESIZE_CURSOR:
                case Cursor.NW_RESIZE_CURSOR:
            case Cursor.NE_RESIZE_CURSOR:
                case Cursor.SW_RESIZE_CURSOR:
            case Cursor.SE_RESIZE_CURSOR:
                return true;
        }
        return false;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int edge = getEdge(e);
        Cursor c = getCursor(edge);
        e.getComponent().setCursor(c);
    }

    private Cursor getCursor(int edge) {
        switch (edge) {
            case EDGE_N:
                return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            case EDGE_S:
                return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            case EDGE_E:
                return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            case EDGE_W:
                return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
            case EDGE_NE:
                return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
            case EDGE_SE:
                return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
            case EDGE_SW:
                return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
            case EDGE_NW:
                return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
            case EDGE_NONE:
            default:
                return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
    }

    /**
     * Corners are tested first with a 10-pixel zone, then edges with a 5-pixel band, so a point
     * near a corner counts as that corner. On a 200 by 100 component, (3,50) gives west, (195,95)
     * south-east and (50,50) none.
     */
    private int getEdge(MouseEvent e) {
        Insets i1 = new Insets(10, 10, 10, 10);
        Insets i2 = new Insets(5, 5, 5, 5);
        Point p = e.getPoint();
        Dimension s = e.getComponent().getSize();

        //corners
        if (p.x < i1.left && p.y < i1.top) {
            return EDGE_NW;
        }
        if (p.x < i1.left && p.y > s.height - i1.bottom) {
            return EDGE_SW;
        }
        if (p.x > s.width - i1.right && p.y < i1.top) {
            return EDGE_NE;
        }
        if (p.x > s.width - i1.right && p.y > s.height - i1.bottom) {
            return EDGE_SE;
        }

        //edges
        if (p.y < i2.top) {
            return EDGE_N;
        }
        if (p.x > s.width - i2.right) {
            return EDGE_E;
        }
        if (p.y > s.height - i2.bottom) {
            return EDGE_S;
        }
        if (p.x < i2.left) {
            return EDGE_W;
        }

        return EDGE_NONE;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The cursor set during hover decides the kind of resize; any other cursor ends the method
        // before anything moves.
        int cursor = e.getComponent().getCursor().getType();
        if (!isResizeCursor(cursor)) {
            return;
        }
        Point pt = e.getLocationOnScreen();
        // Distances are taken from the press point, not the previous event, so each drag
        // recomputes the bounds from the saved start values.
        int dx = getDragDistance(pt.x, _pressed.x, _snapSize.width);
        int dy = getDragDistance(pt.y, _pressed.y, _snapSize.height);
        int width = _compStartWidth;
        int height = _compStartHeight;
        int x = _location.x;
        int y = _location.y;

        // Dragging a west or north side moves the origin by the offset and shrinks the size by the
        // same amount, so the opposite side stays put: a west drag of dx = -30 on a 200-wide
        // component at x = 100 gives width 230 at x = 70.
        switch (cursor) {
            case Cursor.SW_RESIZE_CURSOR:
                width -= dx;
                height += dy;
                x += dx;
                break;
            case Cursor.SE_RESIZE_CURSOR:
                width += dx;
                height += dy;
                break;
            case Cursor.NW_RESIZE_CURSOR:
                width -= dx;
                height -= dy;
                y += dy;
                x += dx;
                break;
            case Cursor.NE_RESIZE_CURSOR:
                width += dx;
                height -= dy;
                y += dy;
                break;
            case Cursor.N_RESIZE_CURSOR:
                height -= dy;
                y += dy;
                break;
            case Cursor.S_RESIZE_CURSOR:
                height += dy;
                break;
            case Cursor.W_RESIZE_CURSOR:
                width -= dx;
                x += dx;
                break;
            case Cursor.E_RESIZE_CURSOR:
                width += dx;
                break;
            default:
                break;
        }

        // The location and size are set only while a resize cursor is showing.
        _destination.setLocation(x, y);
        if (isResizeCursor(cursor)) {
            _destination.setSize(width, height);
            // validate lays out the destination's children at the new size before it is repainted.
            _destination.validate();
            _destination.repaint();
        }
    }

    /**
     * Rounds the raw difference to the nearest multiple of snapSize by adding half a step away
     * from zero before the truncating division. With snapSize 10, a drag of 14 gives (14+5)/10*10
     * = 10 and -16 gives (-16-5)/10*10 = -20.
     */
    private int getDragDistance(int larger, int smaller, int snapSize) {
        int half = snapSize / 2;
        int drag = larger - smaller;
        drag += drag < 0 ? -half : half;
        return (drag / snapSize) * snapSize;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (_source != null) {
            _source.setCursor(_originalCursor);
        }
        _mouseDown = false;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // While a button is held the cursor is left alone, so leaving the component mid-drag keeps
        // the cursor type that mouseDragged reads.
        if (!_mouseDown) {
            Cursor c = getCursor(EDGE_NONE);
            e.getComponent().setCursor(c);
        }
    }
}
