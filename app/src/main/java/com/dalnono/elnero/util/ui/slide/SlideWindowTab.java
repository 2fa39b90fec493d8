/*
 * Provides the draggable tab that heads a slide window container. It shows a rotated title label,
 * a pin toggle and a close button, and arranges them in a column or a row depending on which edge
 * the tab faces. A custom border paints a curved tab shape, oriented by the same direction and
 * coloured by whether the container's slide window is the active one. Dragging the label moves the
 * whole container; while a drag runs, or while the tab is pinned, `canSlide` reports false.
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
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.openide.util.ImageUtilities;

class SlideWindowTab extends JPanel
{
    /**
     * Null until `setDirection` is first called; a null direction is laid out and given insets
     * like north.
     */
    private Direction _direction = null;
    private RotatedLabel _viewLabel;
    private FlatButton _pinButton;
    private FlatButton _closeButton;
    private SlideWindowContainer _container;
    private transient MouseAdapter _moveListener;
    /**
     * True from a press on the label until its release.
     */
    private boolean _isMoving;

    public SlideWindowTab(SlideWindowContainer container, String name)
    {
        setOpaque(false);
        setFocusable(true);
        _container = container;
        _viewLabel = new RotatedLabel(name);
        _viewLabel.setFocusable(true);
        _viewLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("fullscreen-tab-label-color"));

        _moveListener = new MoveListener();
        _pinButton = createPinButton();
        _closeButton = createCloseButton();
        setBorder(new TabBorder());
        // Lays out for the current, still null, direction; `setDirection` lays out again whenever
        // the direction changes.
        addComponents();
    }

    public Direction getDirection()
    {
        return _direction;
    }

    public void setDirection(Direction direction)
    {
        // Relayout only on an actual change, since it removes and re-adds every child.
        if(!direction.equals(_direction))
        {
            _direction = direction;
            directionChanged();
        }
    }

    public boolean canSlide()
    {
        return !_isMoving && !_pinButton.isSelected();
    }

    public boolean isPinned()
    {
        return _pinButton.isSelected();
    }

    public void setPinned(boolean pinned)
    {
        _pinButton.setSelected(pinned);
    }

    private void directionChanged()
    {
        // All children are removed first so the grid cells from the previous direction do not
        // linger.
        removeAll();
        addComponents();
    }

    private void addComponents()
    {
        // East gives a column with the label at the top, pin below it and close at the bottom.
        // West reverses that column, with close on top and the label at the bottom. North, south
        // and null give a row of label, pin and close.
        final boolean vertical = isEast();
        final boolean west = isWest();

        if(vertical)
        {
            _viewLabel.setDirection(RotatedLabel.Direction.VERTICAL_DOWN);
        }
        else if(west)
        {
            _viewLabel.setDirection(RotatedLabel.Direction.VERTICAL_UP);
        }
        else
        {
            _viewLabel.setDirection(RotatedLabel.Direction.HORIZONTAL);
        }

        setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);

        GridBagConstraints labelGbc = new GridBagConstraints();
        labelGbc.insets = insets;
        labelGbc.gridx = 0;
        if(west)
        {
            labelGbc.gridy = 2;
        }
        else
        {
            labelGbc.gridy = 0;
        }

        add(_viewLabel, labelGbc);

        GridBagConstraints pinGbc = new GridBagConstraints();
        pinGbc.insets = insets;
        if(vertical || west)
        {
            pinGbc.gridx = 0;
            pinGbc.gridy = 1;
        }
        else
        {
            pinGbc.gridx = 1;
            pinGbc.gridy = 0;
        }
        add(_pinButton, pinGbc);

        GridBagConstraints closeGbc = new GridBagConstraints();
        closeGbc.insets = insets;
        closeGbc.gridx = 0;
        closeGbc.gridy = 0;
        if(vertical)
        {
            closeGbc.gridy = 2;
        }
        else if(!west)
        {
            closeGbc.gridx = 2;
            closeGbc.gridy = 0;
        }
        add(_closeButton, closeGbc);
    }

    private boolean isEast()
    {
        return Direction.EAST.equals(_direction);
    }

    private boolean isWest()
    {
        return Direction.WEST.equals(_direction);
    }

    private boolean isSouth()
    {
        return Direction.SOUTH.equals(_direction);
    }

    private boolean isNorth()
    {
        return Direction.NORTH.equals(_direction);
    }

    private FlatButton createPinButton()
    {
        ImageIcon icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/slide/pin.png", true);
        ImageIcon selected = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/slide/unpin.png", true);
        // A toggle model keeps the pressed state, so selection means pinned and shows the unpin
        // icon.
        FlatButton button = new FlatButton(icon, null, new JToggleButton.ToggleButtonModel()) {
            @Override
            public void paint(Graphics g)
            {
                // On rollover a translucent black overlay is drawn under the normal painting to
                // darken the button.
                if(getModel().isRollover())
                {
                    g.setColor(new Color(0, 0, 0, 50));
                    g.fillRect(0,0, getWidth(), getHeight());
                }
                super.paint(g);
            }
        };
        button.setSelectedIcon(selected);
        
        Dimension dim = new Dimension(24, 24);
        button.setPreferredSize(dim);
        button.setMinimumSize(dim);
        button.setMaximumSize(dim);
        button.setOpaque(false);
        button.setFocusPainted(false);
        button.setToolTipText("Pin/unpin this window");

        return button;
    }

    private FlatButton createCloseButton()
    {
        ImageIcon icon = ImageUtilities.loadImageIcon("com/dalnono/elnero/util/ui/slide/close.png", true);
        FlatButton button = new FlatButton(icon, null, new JButton().getModel()) {
            @Override
            public void paint(Graphics g)
            {
                if(getModel().isRollover())
                {
                    g.setColor(new Color(0, 0, 0, 50));
                    g.fillRect(0,0, getWidth(), getHeight());
                }
                super.paint(g);
            }
        };
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Acts on mouse press rather than on a button action. It stores the preference as
                // hidden and hides every container the manager knows, not just this one.
                boolean vis = false;
                SlideWindowManager.setVisiblePreference("fullscreenSlideWindowsVisible", vis);
                update(vis);
            }
            
            private void update(boolean vis)
            {
                for (SlideWindowContainer container : SlideWindowManager.getDefault().getAll())
                {
                    container.setVisible(vis);
                }
            }
        });
        
        Dimension dim = new Dimension(24, 24);
        button.setPreferredSize(dim);
        button.setMinimumSize(dim);
        button.setMaximumSize(dim);
        button.setOpaque(false);
        button.setFocusPainted(false);
        button.setToolTipText("Close Detail View");

        return button;
    }

    /**
     * Move listeners are attached only while the tab is displayable and detached in
     * `removeNotify`, so adding and removing the tab repeatedly keeps exactly one registration.
     */
    @Override
    public void addNotify()
    {
        if(_viewLabel != null)
        {
            _viewLabel.addMouseListener(_moveListener);
            _viewLabel.addMouseMotionListener(_moveListener);
        }
        super.addNotify();
    }

    @Override
    public void removeNotify()
    {
        if(_viewLabel != null)
        {
            _viewLabel.removeMouseListener(_moveListener);
            _viewLabel.removeMouseMotionListener(_moveListener);
        }
        super.removeNotify();
    }

    /**
     * Paints the tab shape once in a north-facing layout and transforms the graphics to fit the
     * other edges.
     */
    private class TabBorder implements Border
    {
        private TabBorder()
        {
        }

        @Override
        public void paintBorder(Component cmpnt, Graphics gr, int i, int j, int w, int h)
        {
            Graphics2D g2 = (Graphics2D)gr;

            g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            AffineTransform oldTrans = g2.getTransform();

            // East rotates by a quarter turn and shifts into view, then swaps width and height so
            // the path spans the long side. Example: a 30×100 tab is drawn as a 100×30 shape.
            if(isEast())
            {
                g2.transform(AffineTransform.getQuadrantRotateInstance(1));
                g2.translate(0, -(w - 1));
                int tmp = w;
                w = h;
                h = tmp;
            }
            else if(isWest())
            {
                g2.translate(0, h - 1);
                g2.transform(AffineTransform.getQuadrantRotateInstance(-1));
                int tmp = w;
                w = h;
                h = tmp;
            }
            else if(isSouth())
            {
                // South mirrors vertically so the curved top ends up at the bottom.
                g2.scale(1, -1);
                g2.translate(0, -(h - 1));
            }

            SlideWindow active = SlideWindowManager.getDefault().getActive();
            // The active window's tab uses the solid colours; others use the transparent variants.
            boolean isActive = _container.getSlideWindow().equals(active);

            GeneralPath gp = new GeneralPath();
            // The path starts at the bottom left and S-curves up over 20 px. It runs straight
            // along the top, then S-curves down over the last 20 px, leaving the base open.
            gp.moveTo(i, j + h - 1);
            gp.curveTo(i + 20, j + h - 1, i, j, i + 20, j);
            gp.lineTo(i + w - 20, j);
            gp.curveTo(i + w - 1, j, i + w - 20, j + h - 1, i + w - 1, j + h - 1);

            UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            gr.setColor(defaults.getColor(isActive ? "fullscreen-window-color" : "fullscreen-window-transparent"));
            // Only west and north draw a straight line along the open base.
            if(isWest() || isNorth())
                g2.drawLine(i, j + h - 1, i + w - 1, j + h - 1);
            g2.fill(gp);
            gr.setColor(defaults.getColor(isActive ? "fullscreen-border-color" : "fullscreen-border-transparent"));
            g2.draw(gp);
            
            // Restores the transform so later painting is not rotated or flipped.
            g2.setTransform(oldTrans);
        }

        @Override
        public Insets getBorderInsets(Component cmpnt)
        {
            // The 20 px insets on the long sides leave room for the curved ends; the 3 px inset
            // sits on the side where the curve begins, matching the drawn orientation.
            if(isEast())
            {
                return new Insets(20, 0, 20, 3);
            }
            else if(isWest())
            {
                return new Insets(20, 3, 20, 0);
            }
            else if(isSouth())
            {
                return new Insets(0, 20, 3, 20);
            }
            else
            {
                return new Insets(3, 20, 0, 20);
            }
        }

        @Override
        public boolean isBorderOpaque()
        {
            return false;
        }
    }

    /**
     * Drags the container by the label, using screen coordinates so that moving the container does
     * not skew the measured deltas.
     */
    private class MoveListener extends MouseAdapter
    {
        private Point _pressed;
        private Point _location;

        @Override
        public void mousePressed(MouseEvent e)
        {
            // The pointer and container positions at press are the fixed origin for every drag
            // offset.
            _pressed = e.getLocationOnScreen();
            _location = _container.getLocation();
            _isMoving = true;
            _container.requestFocusInWindow();
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            Point newLoc = e.getLocationOnScreen();
            // Example: pressed at (100,200) with the container at (10,20); a pointer at (130,190)
            // moves the container to (40,10).
            int diffx = newLoc.x - _pressed.x;
            int diffy = newLoc.y - _pressed.y;
            int x = _location.x;
            int y = _location.y;
            _container.setLocation(x + diffx, y + diffy);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Clearing the flag lets the tab slide again.
            _isMoving = false;
        }

    }
}
