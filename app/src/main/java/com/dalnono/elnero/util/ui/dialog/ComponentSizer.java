/*
 * Lets the user move and resize an undecorated dialog with the mouse. mouseMoved finds the edge or
 * corner under the pointer and shows the matching resize cursor. mousePressed then reads that
 * cursor to pick resize or move and records the screen point, size and location. mouseDragged
 * applies the offset from that pressed point to the recorded values, snapped to the snap size. The
 * cursor carries the mode from one event to the next, and _pressed stays null when no drag was set
 * up.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

class ComponentSizer extends MouseAdapter
{
    /**
     * Edge codes from getEdge, mapped to resize cursors by getCursor.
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
    private boolean _changeCursor;
    /**
     * Screen point of the press. It is null when the press started no move or resize, which makes
     * mouseDragged do nothing.
     */
    private Point _pressed;
    private Point _location;
    private Cursor _originalCursor;
    private Insets _dragInsets;
    private Dimension _snapSize;
    /**
     * Size captured at the press. Each drag is computed from these values, not added up from
     * earlier drag events.
     */
    private int _compStartHeight;
    private int _compStartWidth;
    private int _minHeight;
    private int _minWidth;
    /**
     * Set while a button is held, so mouseExited does not reset a resize cursor during a drag.
     */
    private boolean _mouseDown;
    private boolean _allowMoving;
    private boolean _allowResize;

    public ComponentSizer(Component destinationComponent)
    {
        this._changeCursor = true;
        this._dragInsets = new Insets(2, 2, 2, 2);
        // A 1x1 snap leaves drag distances unchanged.
        this._snapSize = new Dimension(1, 1);
        this._mouseDown = false;
        this._allowMoving = true;
        this._allowResize = true;
        this._destination = destinationComponent;
        this._destination.addMouseListener(this);
        this._destination.addMouseMotionListener(this);
    }

    public boolean isChangeCursor()
    {
        return this._changeCursor;
    }

    public void setChangeCursor(boolean changeCursor)
    {
        this._changeCursor = changeCursor;
    }

    public Insets getDragInsets()
    {
        return this._dragInsets;
    }

    public void setDragInsets(Insets dragInsets)
    {
        this._dragInsets = dragInsets;
    }

    public Dimension getSnapSize()
    {
        return this._snapSize;
    }

    public void setSnapSize(Dimension snapSize)
    {
        this._snapSize = snapSize;
    }

    public void mousePressed(MouseEvent e)
    {
        // The cursor set by mouseMoved decides whether this press resizes or moves. For a resize,
        // the pressed component must be a JDialog.
        int cursor = e.getComponent().getCursor().getType();
        if (isResizeCursor(cursor))
        {
            this._compStartHeight = ((JDialog) e.getComponent()).getSize().height;
            this._compStartWidth = ((JDialog) e.getComponent()).getSize().width;
            this._pressed = e.getLocationOnScreen();
            this._location = this._destination.getLocation();
        }
        else
        {
            this._source = e.getComponent();
            this._pressed = null;
            // Presses in the drag-inset margin do not start a move. For example, a 200x100
            // component with 2-pixel insets accepts presses only in the rectangle at (2,2) sized
            // 196x96.
            int width = this._source.getSize().width - this._dragInsets.left - this._dragInsets.right;
            int height = this._source.getSize().height - this._dragInsets.top - this._dragInsets.bottom;
            Rectangle r = new Rectangle(this._dragInsets.left, this._dragInsets.top, width, height);
            if (r.contains(e.getPoint()))
            {
                this.setupForDragging(e);
            }
        }
        _mouseDown = true;
    }

    private boolean isResizeCursor(int type)
    {
        boolean resize = false;
        switch (type)
        {
            case Cursor.NW_RESIZE_CURSOR:
            case Cursor.NE_RESIZE_CURSOR:
            case Cursor.SW_RESIZE_CURSOR:
            case Cursor.SE_RESIZE_CURSOR:
            case Cursor.N_RESIZE_CURSOR:
            case Cursor.S_RESIZE_CURSOR:
            case Cursor.E_RESIZE_CURSOR:
            case Cursor.W_RESIZE_CURSOR:
                resize = true;
        }
        return resize;
    }

    private void setupForDragging(MouseEvent e)
    {
        this._pressed = e.getLocationOnScreen();
        this._location = this._destination.getLocation();
        // The move cursor is shown only while moving is allowed. The cursor it replaces is kept so
        // it can be restored on release.
        if (this._changeCursor && allowMoving())
        {
            this._originalCursor = this._source.getCursor();
            this._source.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        // The cursor shape is what later tells mousePressed and mouseDragged which edge is being
        // dragged.
        e.getComponent().setCursor(getCursor(getEdge(e)));
    }

    private Cursor getCursor(int edge)
    {
        if(allowResize()){
            switch (edge)
            {
                case EDGE_NW:
                    return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                case EDGE_SW:
                    return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                case EDGE_NE:
                    return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                case EDGE_SE:
                    return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                case EDGE_N:
                    return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                case EDGE_S:
                    return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                case EDGE_E:
                    return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                case EDGE_W:
                    return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                default:
                    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
        }
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    private int getEdge(MouseEvent e)
    {
        // Corners are checked first and use a 10-pixel zone, while plain edges use 5 pixels. On a
        // 300x200 component, point (297,100) is in neither corner band and has x > 295, so the
        // result is EDGE_E.
        Insets corners = new Insets(10, 10, 10, 10);
        Insets edges = new Insets(5, 5, 5, 5);
        Point point = e.getPoint();
        Dimension size = e.getComponent().getSize();
        if ((point.x < corners.left) && (point.y < corners.top))
        {
            return EDGE_NW;
        }
        if ((point.x < corners.left) && (point.y > size.height - corners.bottom))
        {
            return EDGE_SW;
        }
        if ((point.x > size.width - corners.right) && (point.y < corners.top))
        {
            return EDGE_NE;
        }
        if ((point.x > size.width - corners.right) && (point.y > size.height - corners.bottom))
        {
            return EDGE_SE;
        }
        if (point.y < edges.top)
        {
            return EDGE_N;
        }
        if (point.x > size.width - edges.right)
        {
            return EDGE_E;
        }
        if (point.y > size.height - edges.bottom)
        {
            return EDGE_S;
        }
        if (point.x < edges.left)
        {
            return EDGE_W;
        }
        return EDGE_NONE;
    }

    public void mouseDragged(MouseEvent e)
    {
        Component component = e.getComponent();
        int cursor = component.getCursor().getType();
        // No move or resize was set up at the press, so the drag is ignored.
        if (this._pressed == null)
        {
            return;
        }
        Point dragged = e.getLocationOnScreen();
        int dragX = getDragDistance(dragged.x, this._pressed.x,
                this._snapSize.width);
        int dragY = getDragDistance(dragged.y, this._pressed.y,
                this._snapSize.height);

        int nextWidth = _compStartWidth;
        int nextHeight = _compStartHeight;
        int nextX = _location.x;
        int nextY = _location.y;
        // On west and north edges the location moves by the same amount the size shrinks, which
        // keeps the opposite edge in place. Dragging NW by (-20,-10) from 400x300 at (100,100)
        // gives 420x310 at (80,90).
        switch (cursor)
        {
            case Cursor.NW_RESIZE_CURSOR:
                nextWidth -= dragX;
                nextHeight -= dragY;
                nextY += dragY;
                nextX += dragX;
                break;
            case Cursor.W_RESIZE_CURSOR:
                nextWidth -= dragX;
                nextX += dragX;
                break;
            case Cursor.SW_RESIZE_CURSOR:
                nextWidth -= dragX;
                nextX += dragX;
                nextHeight += dragY;
                break;
            case Cursor.S_RESIZE_CURSOR:
                nextHeight += dragY;
                break;
            case Cursor.SE_RESIZE_CURSOR:
                nextWidth += dragX;
                nextHeight += dragY;
                break;
            case Cursor.E_RESIZE_CURSOR:
                nextWidth += dragX;
                break;
            case Cursor.NE_RESIZE_CURSOR:
                nextWidth += dragX;
                nextHeight -= dragY;
                nextY += dragY;
                break;
            case Cursor.N_RESIZE_CURSOR:
                nextHeight -= dragY;
                nextY += dragY;
                break;
            case Cursor.MOVE_CURSOR:
            default:
                if(allowMoving()){
                    nextX += dragX;
                    nextY += dragY;
                }
                break;
        }       

        // Location is always set, because west and north resizes move the window too.
        this._destination.setLocation(nextX, nextY);
        if (isResizeCursor(cursor))
        {
            // The size goes to the component that received the event, while the location goes to
            // the destination.
            component.setSize(nextWidth, nextHeight);
        }
    }

    /**
     * Rounds the raw offset to the nearest multiple of snapSize, moving ties away from zero. With
     * snap 10, a drag of 14 becomes (14+5)/10*10 = 10. A drag of -16 becomes (-16-5)/10*10 = -20,
     * because integer division truncates toward zero.
     */
    private int getDragDistance(int larger, int smaller, int snapSize)
    {
        int halfway = snapSize / 2;
        int drag = larger - smaller;
        drag += drag < 0 ? -halfway : halfway;
        drag = drag / snapSize * snapSize;
        return drag;
    }

    public void mouseReleased(MouseEvent e)
    {
        // Restores the cursor saved when a move started.
        if (this._source != null)
        {
            this._source.setCursor(this._originalCursor);
        }
        _mouseDown = false;
    }

    public void mouseExited(MouseEvent e)
    {
        if (!_mouseDown)
        {
            // EDGE_NONE always maps to the default cursor.
            e.getComponent().setCursor(getCursor(EDGE_NONE));
        }
    }

    public boolean allowMoving()
    {
        return _allowMoving;
    }

    public void setAllowMoving(boolean allowMoving)
    {
        _allowMoving = allowMoving;
    }

    public boolean allowResize()
    {
        return _allowResize;
    }

    public void setAllowResize(boolean allowResize)
    {
        _allowResize = allowResize;
    }
}
