/*
 * A panel drawn as a rounded tab on a screen edge, holding a rotated title label and a 24-pixel
 * pin toggle. setDirection lays out the two children again whenever the edge changes. The inner
 * border reads the same direction to rotate or flip its painting and to choose which side gets the
 * thin 3-pixel inset. Pressing and dragging the label moves the owning container by the mouse
 * offset on screen, and canSlide reports false while that drag is under way or while the pin is
 * selected. The mouse listeners are attached in addNotify and removed in removeNotify.
 */
package com.dalnono.elnero.util.ui.slide;

import com.dalnono.elnero.util.ui.Direction;
import com.dalnono.elnero.util.ui.FlatButton;
import com.dalnono.elnero.util.ui.RotatedLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import org.openide.util.ImageUtilities;

/**
 * The tab on the screen edge.
 * 
 */
class SlideWindowTab extends JPanel {

    /**
     * Null until the first setDirection; while null no direction helper matches, so the label
     * stays horizontal and the border uses the same insets as north.
     */
    private Direction _direction = null;
    private RotatedLabel _viewLabel;
    private FlatButton _pinButton;
    private SlideWindowContainer _container;
    /**
     * One instance serves press, drag and release on the label, keeping the press point and the
     * container origin between those events.
     */
    private transient MouseAdapter _moveListener;
    /**
     * True from a press on the label until its release; written only by the move listener and read
     * by canSlide.
     */
    private boolean _isMoving;

    public SlideWindowTab(SlideWindowContainer container, String text) {
        setOpaque(false);
        setFocusable(true);
        _container = container;
        _viewLabel = new RotatedLabel(text);
        _viewLabel.setFocusable(true);
        _viewLabel.setForeground(Constants.TAB_LABEL_COLOR);
        _moveListener = new MoveListener();
        _pinButton = createPinButton();
        
        setBorder(new TabBorder());

        addComponents();
    }

    public Direction getDirection() {
        return _direction;
    }

    /**
     * Calling equals on the argument means a null direction throws NullPointerException; the
     * children are rebuilt only when the edge actually changes.
     */
    public void setDirection(Direction dir) {
        if (!dir.equals(_direction)) {
            _direction = dir;
            directionChanged();
        }
    }
    
    /**
     * A pinned tab, or one whose container is being dragged, reports that it cannot slide.
     */
    public boolean canSlide() {
        return !_isMoving && !_pinButton.isSelected();
    }
    
    public boolean isPinned() {
        return _pinButton.isSelected();
    }
    
    public void setPinned(boolean pinned) {
        _pinButton.setSelected(pinned);
    }

    private void directionChanged() {
        // The panel is emptied first because addComponents adds both children again with fresh
        // constraints.
        removeAll();
        addComponents();
    }

    private void addComponents() {
        boolean east = isEast();
        boolean west = isWest();
        // East reads top to bottom, west bottom to top, and north, south or no direction stays
        // horizontal.
        if (east) {
            _viewLabel.setDirection(RotatedLabel.Direction.VERTICAL_DOWN);
        } else if (west) {
            _viewLabel.setDirection(RotatedLabel.Direction.VERTICAL_UP);
        } else {
            _viewLabel.setDirection(RotatedLabel.Direction.HORIZONTAL);
        }

        setLayout(new GridBagLayout());

        Insets inset = new Insets(1, 1, 1, 1);


        GridBagConstraints labelC = new GridBagConstraints();
        labelC.insets = inset;
        labelC.gridx = 0;
        // On the west edge the label goes to row 2, below the pin in row 1, so the pin ends up on
        // top; on every other edge the label takes row 0.
        if(west) {
            labelC.gridy = 2;
        } else {
            labelC.gridy = 0;
        }
        add(_viewLabel, labelC);


        GridBagConstraints pinC = new GridBagConstraints();
        pinC.insets = inset;
        // On the vertical edges the pin sits in column 0 beside the label's row; on the horizontal
        // ones it goes in column 1, to the right of the label.
        if(east || west) {
            pinC.gridx = 0;
            pinC.gridy = 1;
        } else {
            pinC.gridx = 1;
            pinC.gridy = 0;
        }
        add(_pinButton, pinC);
    }

    private boolean isEast() {
        return Direction.EAST.equals(_direction);
    }

    private boolean isWest() {
        return Direction.WEST.equals(_direction);
    }

    private boolean isSouth() {
        return Direction.SOUTH.equals(_direction);
    }

    private boolean isNorth() {
        return Direction.NORTH.equals(_direction);
    }

    private FlatButton createPinButton() {
        // The pin image shows while unselected, and the unpin image set below replaces it once the
        // toggle is selected.
        ImageIcon icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/slide/pin.png", true);
        ImageIcon selectedIcon = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/slide/unpin.png", true);

        // A toggle model lets the button keep its selected state, which isPinned and canSlide
        // read.
        FlatButton button = new FlatButton(icon, null, new JToggleButton.ToggleButtonModel()) {

            @Override
            public void paint(Graphics g) {
                // The translucent black fill is painted before the button itself, darkening it
                // while the mouse is over it.
                if (getModel().isRollover()) {
                    g.setColor(new Color(0, 0, 0, 50));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
                super.paint(g);
            }
        };
        button.setSelectedIcon(selectedIcon);
        
        // Preferred, minimum and maximum are all 24 by 24, so GridBagLayout neither stretches nor
        // shrinks the button.
        Dimension dim = new Dimension(24, 24);
        button.setPreferredSize(dim);
        button.setMinimumSize(dim);
        button.setMaximumSize(dim);
        button.setOpaque(false);
        button.setFocusPainted(false);

        button.setToolTipText("Pin/unpin this window");
        return button;
    }

    @Override
    public void addNotify() {
        // Registering here and removing in removeNotify means each add and remove pair leaves no
        // extra listener on the label.
        if (_viewLabel != null) {
            _viewLabel.addMouseListener(_moveListener);
            _viewLabel.addMouseMotionListener(_moveListener);
        }
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        if (_viewLabel != null) {
            _viewLabel.removeMouseListener(_moveListener);
            _viewLabel.removeMouseMotionListener(_moveListener);
        }
        super.removeNotify();
    }

    /**
     * Paints the tab outline in path coordinates as if it opened from the north edge, then turns
     * or flips the graphics so the same path fits the other edges.
     */
    private class TabBorder implements Border {

        @Override
        public void paintBorder(Component c, Graphics g1, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) g1;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            AffineTransform origTransform = g2.getTransform();
            // East turns a quarter clockwise and shifts by the width, so the path's top lands on
            // the right; width and height are swapped because the path is laid out along the
            // turned axes.
            if (isEast()) {
                g2.transform(AffineTransform.getQuadrantRotateInstance(1));
                g2.translate(0, -(width - 1));

                int temp = width;
                width = height;
                height = temp;
            } else if (isWest()) {
                g2.translate(0, height - 1);
                g2.transform(AffineTransform.getQuadrantRotateInstance(-1));

                int temp = width;
                width = height;
                height = temp;
            } else if (isSouth()) {
                g2.scale(1, -1);
                g2.translate(0, -(height - 1));
            }
            
            // The solid colours are used only when this container's window is the manager's active
            // one; otherwise the translucent ones are used.
            SlideWindow active = SlideWindowManager.getDefault().getActive();
            boolean fullColor = _container.getSlideWindow().equals(active);

            GeneralPath tabPath = new GeneralPath();

            // With width 100 and height 30 the path runs from (0,29), curves to (20,0), goes
            // straight to (80,0) and curves down to (99,29).
            int leftX = x;
            int leftBezierX = x + 20;
            int topY = y;
            int botY = y + height - 1;

            tabPath.moveTo(leftX, botY);
            tabPath.curveTo(leftBezierX, botY, leftX, topY, leftBezierX, topY);

            int rightX = x + width - 20;
            int right = x + width - 1;
            tabPath.lineTo(rightX, topY);
            tabPath.curveTo(right, topY, rightX, botY, right, botY);
            
            g1.setColor(fullColor ? Constants.WINDOW_COLOR : Constants.WINDOW_COLOR_TRANS);
            // Only west and north tabs get a straight line along the base, drawn before the fill.
            if(isWest() || isNorth()) { //draw the base line of the tab
                g2.drawLine(x, botY, right, botY);
            }
            g2.fill(tabPath);
            
            g1.setColor(fullColor ? Constants.BORDER_COLOR : Constants.BORDER_COLOR_TRANS);
            g2.draw(tabPath);

            // Restoring the saved transform keeps the turn or flip out of later painting that uses
            // this Graphics.
            g2.setTransform(origTransform);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // Each edge gets 20 pixels at both ends, matching the 20-pixel curve runs, and 3
            // pixels on the side where the path's top ends up after the transform.
            if (isEast()) {
                return new Insets(20, 0, 20, 3);
            } else if (isWest()) {
                return new Insets(20, 3, 20, 0);
            } else if (isSouth()) {
                return new Insets(0, 20, 3, 20);
            } else {
                return new Insets(3, 20, 0, 20);
            }
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }

    /**
     * Offsets are always measured from the press point and the container position saved at press
     * time, so they do not build up across drag events. A press at (500,300) with the container at
     * (0,200), dragged to (530,290), moves the container to (30,190).
     */
    private class MoveListener extends MouseAdapter {

        private Point _pressed;
        private Point _location;

        @Override
        public void mousePressed(MouseEvent e) {
            _pressed = e.getLocationOnScreen();
            _location = _container.getLocation();
            _isMoving = true;
            _container.requestFocusInWindow();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hovering over the label shows the move cursor, and mouseReleased puts the default
            // one back.
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            Point pt = e.getLocationOnScreen();
            int dx = pt.x - _pressed.x;
            int dy = pt.y - _pressed.y;
            int x = _location.x;
            int y = _location.y;
            _container.setLocation(x + dx, y + dy);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Clearing the flag lets canSlide return true again if the pin is not selected.
            _isMoving = false;
        }
    }
}
