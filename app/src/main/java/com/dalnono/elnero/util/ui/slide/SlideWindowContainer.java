/*
 * Holds a slide window's component in a bordered panel with a tab strip, and keeps the whole panel
 * docked against the nearest edge of its parent, sliding it away so that only the tab stays
 * visible. setBounds is the hub: layout passes, timer ticks and outside resizes all go through it,
 * and it picks the edge, clamps the size and offsets the panel by the cubed slide position. Two
 * votes decide whether the panel should be shown: a global mouse listener tracking the pointer
 * over the container, and a callback from the slide window itself; either one asking for POS_OUT
 * wins. A Swing timer then moves the slide position between 1 (hidden) and 0 (fully shown) and
 * re-applies the bounds on each tick. The listener and callback are registered only between
 * addNotify and removeNotify.
 */
package com.dalnono.elnero.util.ui.slide;

import com.dalnono.elnero.util.ui.Direction;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SlideWindowContainer extends JPanel
{
    /**
     * Seconds a full slide takes: the position changes by 1/0.4 = 2.5 units per second, so going
     * from 1 to 0 takes 400 ms.
     */
    private static final double SLIDE_SPEED = 0.4;
    /**
     * POS_IN (1) means slid away with only the tab showing and POS_OUT (0) means fully shown; the
     * values double as slide position targets, since setBounds offsets by content size times the
     * position cubed.
     */
    private static final int POS_IN = 1;
    private static final int POS_OUT = 0;
    private JPanel _sliderPanel;
    private SlideWindowTab _tab;
    private SlideWindowSizer _sizer;
    /**
     * Current animation position, kept within 0..1 by the timer; 1 hides the content and 0 shows
     * it all.
     */
    private double _slidePosition;
    private double _slideIncrement;
    private Timer _slideTimer;
    private Direction _direction = Direction.EAST;
    private AWTEventListener _enterExitListener;
    private long _startSlideTime = 0;
    /**
     * Each tick computes the position from the values where the current slide began rather than
     * adding steps, so uneven timer delays do not change the total duration.
     */
    private double _startSlidePosition;
    /**
     * Pointer vote; _childSlidePosition is the slide window's vote, and _desiredSlidePosition
     * combines the two.
     */
    private int _enterExitSlidePosition = POS_IN;
    private int _childSlidePosition = POS_IN;
    private int _desiredSlidePosition = POS_IN;
    private SlideWindow _slideWindow;
    private SlideCallback _slideCallback = new SlideCallbackImpl();
    /**
     * Last known parent size, kept so setBounds can still snap after the container is detached.
     */
    private Dimension _parentSize;
    private JPanel _tabLeftFiller;
    private JPanel _tabTopFiller;

    public SlideWindowContainer(SlideWindow slideWindow)
    {
        // Both votes are already POS_IN from their initializers, so this call sets no new target
        // and starts no timer, which matters because the timer and slide window do not exist yet.
        updateDesiredSlidePosition();
        _slidePosition = _desiredSlidePosition;

        _slideWindow = slideWindow;

        setLayout(new BorderLayout());
        setOpaque(false);

        _sliderPanel = new SlideTabPanel(new GridBagLayout());
        _sliderPanel.setOpaque(false);

        _tab = new SlideWindowTab(this, _slideWindow.getSlideWindowName());

        addTabPanels();

        // Fires every 20 ms once started; the tick that reaches either end of the 0..1 range stops
        // it.
        _slideTimer = new Timer(0, new SlideTimerListener());
        _slideTimer.setRepeats(true);
        _slideTimer.setDelay(20);

        JPanel realComp = new JPanel(new BorderLayout());
        realComp.setOpaque(false);
        realComp.setBorder(new SlideBorder());
        realComp.add(_slideWindow.getComponent());

        add(realComp);

        // While the sizer reports resizing, the timer skips its animation step.
        _sizer = new SlideWindowSizer();
        _sizer.setDestination(this);
        _sizer.setSource(realComp);
    }

    /**
     * Lays out the tab strip on a 3x3 grid: the tab at (1,1), filler cells at (0,1) and (1,0)
     * whose preferred sizes updateSliderControlPosition sets to offset the tab from the corner,
     * and a weighted cell at (2,2) that takes all remaining space so the tab stays packed towards
     * the top left.
     */
    private void addTabPanels()
    {
        GridBagConstraints tgc = new GridBagConstraints();
        tgc.gridx = 1;
        tgc.gridy = 1;
        _sliderPanel.add(_tab, tgc);

        tgc = new GridBagConstraints();
        tgc.gridx = 0;
        tgc.gridy = 1;
        _tabLeftFiller = new JPanel();
        _tabLeftFiller.setOpaque(false);
        _sliderPanel.add(_tabLeftFiller, tgc);

        tgc = new GridBagConstraints();
        tgc.gridx = 1;
        tgc.gridy = 0;
        _tabTopFiller = new JPanel();
        _tabTopFiller.setOpaque(false);
        _sliderPanel.add(_tabTopFiller, tgc);

        tgc = new GridBagConstraints();
        tgc.fill = GridBagConstraints.BOTH;
        tgc.weightx = 1;
        tgc.weighty = 1;
        tgc.gridx = 2;
        tgc.gridy = 2;
        JPanel topLeft = new JPanel();
        topLeft.setPreferredSize(new Dimension(0, 0));
        topLeft.setOpaque(false);
        _sliderPanel.add(topLeft, tgc);
    }

    public SlideWindow getSlideWindow()
    {
        return _slideWindow;
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        // Enforces a minimum of 150 pixels and, once a parent size is known, a maximum of 80% of
        // it, then docks the panel. Example: parent 1000x800, bounds (900, 100, 200, 300):
        // fromRight = -100 is smallest, so the direction becomes EAST, x becomes 800 plus the
        // slide offset and y is clamped into 0..500.
        w = Math.max(w, 150);
        h = Math.max(h, 150);

        Dimension p = getParentSize();
        if (p != null)
        {
            w = Math.min(w, (int) (p.width * 0.8));
            h = Math.min(h, (int) (p.height * 0.8));

            int fromRight = p.width - (x + w);
            int fromBottom = p.height - (y + h);

            // Ties go to left, then top, then right; bottom is the fallback.
            if (x <= y && x <= fromRight && x <= fromBottom)
            {
                // left side
                _direction = Direction.WEST;
                // _direction is set first because each border helper adds the slide offset only
                // when _direction matches its own side.
                x = getSlideLeftBorder();
                y = limit(y, 0, p.height - h);
            }
            else if (y <= x && y <= fromRight && y <= fromBottom)
            {
                // top
                _direction = Direction.NORTH;
                y = getSlideTopBorder();
                x = limit(x, 0, p.width - w);
            }
            else if (fromRight <= x && fromRight <= y && fromRight <= fromBottom)
            {
                // right side
                _direction = Direction.EAST;
                x = getSlideRightBorder(w);
                y = limit(y, 0, p.height - h);
            }
            else
            {
                // bottom
                _direction = Direction.SOUTH;
                y = getSlideBottomBorder(h);
                x = limit(x, 0, p.width - w);
            }
        }

        // Skipping unchanged bounds avoids needless layout work, since doLayout and every timer
        // tick re-enter this method with the current bounds.
        if (x != getX() || y != getY() || w != getWidth() || h != getHeight())
        {
            super.setBounds(x, y, w, h);

            updateSliderControlPosition();
        }
    }

    private Dimension getParentSize()
    {
        // Refreshes the cache whenever a parent is attached; with no parent it returns the last
        // cached size, or null if the container never had one.
        if (_parentSize == null || getParent() != null)
        {
            Container parent = getParent();
            if (parent != null)
            {
                _parentSize = parent.getSize();
            }
        }

        return _parentSize;
    }

    private int limit(int value, int minInclusive, int maxInclusive)
    {
        return Math.min(Math.max(value, minInclusive), maxInclusive);
    }

    @Override
    public void doLayout()
    {
        // Re-runs the docking rules on the current bounds so a parent resize or a new slide
        // position takes effect before the children are laid out.
        setBounds(getBounds());

        super.doLayout();
    }

    /**
     * Keeps the tab strip on the side facing into the parent, moving it only when that side
     * changes. The 11-pixel filler pushes the tab along the strip: rightwards for a horizontal
     * strip, downwards for a vertical one.
     */
    private void updateSliderControlPosition()
    {
        if (getParent() != null)
        {
            Direction tabDir = getTabDirection();
            if (!tabDir.equals(_tab.getDirection()))
            {
                remove(_sliderPanel);

                if(Direction.NORTH == tabDir || Direction.SOUTH == tabDir)
                {
                    _tabLeftFiller.setPreferredSize(new Dimension(11, 11));
                    _tabTopFiller.setPreferredSize(new Dimension(0, 0));
                }
                else
                {
                    _tabLeftFiller.setPreferredSize(new Dimension(0, 0));
                    _tabTopFiller.setPreferredSize(new Dimension(11, 11));
                }

                _tab.setDirection(tabDir);

                add(_sliderPanel, getBorderLayoutDirection(tabDir));

                validate();
            }
        }
    }

    public Direction getDirection()
    {
        return _direction;
    }

    /**
     * Returns the side opposite the docked edge, e.g. a panel docked EAST gets its tab on its WEST
     * side.
     */
    private Direction getTabDirection()
    {
        switch (_direction)
        {
            case NORTH:
                return Direction.SOUTH;
            case SOUTH:
                return Direction.NORTH;
            case EAST:
                return Direction.WEST;
            case WEST:
                return Direction.EAST;
            default:
                return null;
        }
    }

    private String getBorderLayoutDirection(Direction dir)
    {
        switch (dir)
        {
            case NORTH:
                return BorderLayout.NORTH;
            case SOUTH:
                return BorderLayout.SOUTH;
            case EAST:
                return BorderLayout.EAST;
            case WEST:
                return BorderLayout.WEST;
            default:
                return null;
        }
    }

    private void updateDesiredSlidePosition()
    {
        //slide position is in unless one of the two positions is out
        int slidePosition = POS_IN;
        //mouse position overrides
        if (_enterExitSlidePosition == POS_OUT)
        {
            slidePosition = POS_OUT;
        }
        //child position overrides
        if (_childSlidePosition == POS_OUT)
        {
            slidePosition = POS_OUT;
        }
        // Slides only when the combined target changes, so repeated votes for the same position do
        // not reset the slide's start time.
        if (slidePosition != _desiredSlidePosition)
        {
            _desiredSlidePosition = slidePosition;
            startSliding();
        }
    }

    private void startSliding()
    {
        if (_desiredSlidePosition == POS_OUT)
        {
            startSlideOut();
        }
        else
        {
            startSlideIn();
        }
    }

    private void startSlideOut()
    {
        // A negative increment moves the position towards 0, the fully shown state.
        _slideIncrement = -1.0 / SLIDE_SPEED;
        startSlideTimer();
    }

    private void startSlideIn()
    {
        _slideIncrement = 1.0 / SLIDE_SPEED;
        startSlideTimer();
    }

    private void startSlideTimer()
    {
        // Starting from the current position lets a slide reverse midway: a slide back in begun at
        // 0.6 resumes from 0.6 instead of jumping. A running timer is left running.
        _startSlidePosition = _slidePosition;
        _startSlideTime = System.currentTimeMillis();
        if (!_slideTimer.isRunning())
        {
            _slideTimer.start();
        }
    }

    /**
     * Each edge helper returns its plain edge coordinate and subtracts or adds the content extent
     * times the cubed position only for the docked side.
     */
    private int getSlideTopBorder()
    {
        int y = 0;

        if(Direction.NORTH.equals(_direction))
        {
            y -= (int) (getContentHeight() * getExponential(_slidePosition));
        }

        return y;
    }

    private int getSlideLeftBorder()
    {
        int x = 0;

        if(Direction.WEST.equals(_direction))
        {
            x -= (int) (getContentWidth() * getExponential(_slidePosition));
        }

        return x;
    }

    private int getSlideRightBorder(int w)
    {
        // Example: parent width 1000, w 300, tab preferred width 20, current width 300, position
        // 1: x = 700 + 280 = 980, leaving only the 20-pixel tab inside the parent. This reads the
        // live parent, not the cached size.
        int x = getParent().getWidth() - w;

        if (Direction.EAST.equals(_direction))
        {
            x += (int) (getContentWidth() * getExponential(_slidePosition));
        }

        return x;
    }

    private int getSlideBottomBorder(int h)
    {
        int y = getParent().getHeight() - h;

        if (Direction.SOUTH.equals(_direction))
        {
            y += (int) (getContentHeight() * getExponential(_slidePosition));
        }

        return y;
    }

    private int getContentWidth()
    {
        // Uses the current width, not the width setBounds is about to apply.
        return getWidth() - _tab.getPreferredSize().width;
    }

    private int getContentHeight()
    {
        return getHeight() - _tab.getPreferredSize().height;
    }

    public boolean isPinned()
    {
        return _tab.isPinned();
    }

    public void setPinned(boolean flag)
    {
        _tab.setPinned(flag);

        // Sets the position directly without starting the timer or touching the bounds; the next
        // setBounds call applies it. Pinned means fully shown.
        _slidePosition = flag ? 0.0 : 1.0;
    }

    @Override
    public void addNotify()
    {
        super.addNotify();

        _enterExitListener = new EnterExitMouseHandler();
        // Receives mouse events dispatched anywhere in the application, not only those aimed at
        // this container; removeNotify unregisters it.
        Toolkit.getDefaultToolkit().addAWTEventListener(_enterExitListener, AWTEvent.MOUSE_EVENT_MASK);

        _slideWindow.addSlideCallback(_slideCallback);
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();

        Toolkit.getDefaultToolkit().removeAWTEventListener(_enterExitListener);
        _enterExitListener = null;

        _slideWindow.removeSlideCallback(_slideCallback);
    }

    private double getExponential(double input)
    {
        // Cubing shapes the motion: position 0.5 offsets the panel by 0.125 of its content and 0.8
        // by 0.512, so it moves slowly near fully shown and quickly near hidden.
        return Math.pow(input, 3.0);
    }

    private class SlideCallbackImpl implements SlideCallback
    {
        @Override
        public void slideOut()
        {
            _childSlidePosition = POS_OUT;
            updateDesiredSlidePosition();
        }

        @Override
        public void slideIn()
        {
            _childSlidePosition = POS_IN;
            updateDesiredSlidePosition();
        }
    }

    /**
     * Builds one shape for a north-docked panel and flips or rotates the graphics transform for
     * the other sides, so only the north geometry is coded.
     */
    private class SlideBorder implements Border
    {
        private Insets _insets;

        public void paintBorder(Component c, Graphics g, int thisX, int thisY, int thisWidth, int thisHeight)
        {
            // paint the appropriate border depending on which side the window is on
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            // Saved so the transform changes below can be undone at the end, since the Graphics is
            // shared with later painting.
            AffineTransform aT = g2d.getTransform();

            int x = thisX;
            int y = thisY;
            int width = thisWidth;
            int height = thisHeight;

            // ofs1, ofs2, w1 and h1 shift the inner shape against the outer one; which real edge
            // each affects depends on the transform chosen below.
            int ofs1 = 1;
            int ofs2 = 1;
            int w1 = 0;
            int h1 = 0;

            switch (_direction)
            {
                case NORTH:
                    break;
                case SOUTH:
                    // Flips vertically so the north shape is drawn upside down.
                    g2d.scale(1, -1);
                    g2d.translate(0, -(height - 1));
                    ofs1 = 0;
                    h1 = -1;
                    break;
                case EAST:
                    // Rotates by a quarter turn and swaps width and height, because in rotated
                    // coordinates the panel's height runs along the x axis.
                    g2d.transform(AffineTransform.getQuadrantRotateInstance(1));
                    g2d.translate(0, -(width - 1));
                    int tempw = width;
                    width = height;
                    height = tempw;
                    ofs1 = 0;
                    h1 = -1;
                    break;
                case WEST:
                    g2d.translate(0, height - 1);
                    g2d.transform(AffineTransform.getQuadrantRotateInstance(-1));
                    int temph = width;
                    width = height;
                    height = temph;
                    ofs2 = 0;
                    w1 = -1;
                    break;
            }

            // The active window is painted with the plain colors, every other window with the
            // _TRANS variants.
            SlideWindow sw = SlideWindowManager.getDefault().getActive();
            boolean active = _slideWindow.equals(sw);

            g.setColor(active ? Constants.BORDER_COLOR : Constants.BORDER_COLOR_TRANS);
            // Reduced by one so strokes land on the last pixel row and column rather than past
            // them.
            width -= 1;
            height -= 1;
            int bdr_arc = 5;

            Path2D outerBorder = createNorthBorderPath(y, bdr_arc, x, width, height, true);        // border color
            Path2D innerBorder = createNorthBorderPath(y + ofs1, bdr_arc - 1, x + ofs2, width + w1, height + h1, true);

            // The outer path is stroked in the border color, then the inner path is filled in the
            // window color.
            g2d.draw(outerBorder);
            g.setColor(active ? Constants.WINDOW_COLOR : Constants.WINDOW_COLOR_TRANS);
            g2d.fill(innerBorder);
            
            g2d.setTransform(aT);
        }

        public Insets getBorderInsets(Component c)
        {
            // Created once; 6 pixels on every side.
            if(_insets == null)
                _insets = new Insets(6, 6, 6, 6);

            return _insets;
        }

        public boolean isBorderOpaque()
        {
            return true;
        }

        /**
         * Joins two three-sided runs: first along x, y and x1 with 11-pixel rounded corners at the
         * y1 end, then one inset by radius with square corners, and ends with a line along y1 -
         * radius. x1 and y1 are the right and bottom coordinates.
         */
        private Path2D createNorthBorderPath(int y, int radius, int x, int x1, int y1, boolean isOuter)
        {
            Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);

            // 3 sides
            append3SidesNorth(path, x, y1 + (isOuter ? 1 : 0), y, x1, isOuter, true);
            // 2nd 3 sides
            append3SidesNorth(path, x + radius, y1 - radius, y + radius, x1 - radius, isOuter, false);
            // line
            path.lineTo(x + radius + 1, y1 - radius);
            return path;
        }

        private void append3SidesNorth(Path2D path, int x, int y1, int y, int x1, boolean isOuter, boolean roundCorners)
        {
            // Traces the left side up from y1, across the top at y and down the right side to y1.
            // For an inner shape the moveTo steps shift one pixel past each corner, splitting the
            // run into separate subpaths.
            if (roundCorners)
            {
                path.moveTo(x + 11, y1);
                path.quadTo(x, y1, x, y1 - 11);
                if (!isOuter)
                {
                    path.moveTo(x, y1 - 11 - 1);
                }
            }
            else
            {
                path.moveTo(x, y1);
            }
            path.lineTo(x, y);
            if (!isOuter)
            {
                path.moveTo(x + 1, y);
            }
            path.lineTo(x1, y);
            if (!isOuter)
            {
                path.moveTo(x1, y + 1);
            }
            if (roundCorners)
            {
                path.lineTo(x1, y1 - 11);
                if (!isOuter)
                {
                    path.moveTo(x, y1 - 11 + 1);
                }
                path.quadTo(x1, y1, x1 - 11, y1);
            }
            else
            {
                path.lineTo(x1, y1);
                if (!isOuter)
                {
                    path.moveTo(x1 - 1, y1);
                }
            }
        }
    }

    /**
     * Tab strip panel that passes its enter and exit events to the container and draws the edge
     * line beside the tab.
     */
    private class SlideTabPanel extends JPanel
    {
        public SlideTabPanel(LayoutManager lm)
        {
            super(lm);

            addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent e)
                {
                    // Forwarding makes mouse listeners on the container treat the strip as part of
                    // it.
                    if (SlideTabPanel.this.getParent() != null)
                    {
                        //send this event to the parent
                        MouseListener[] listeners = SlideTabPanel.this.getParent().getMouseListeners();
                        for (MouseListener listener : listeners)
                        {
                            listener.mouseEntered(e);
                        }
                    }
                }

                public void mouseExited(MouseEvent e)
                {
                    if (SlideTabPanel.this.getParent() != null)
                    {
                        //send this event to the parent
                        MouseListener[] listeners = SlideTabPanel.this.getParent().getMouseListeners();
                        for (MouseListener listener : listeners)
                        {
                            listener.mouseExited(e);
                        }
                    }
                }
            });
        }


        @Override
        public void paint(Graphics g)
        {
            // Draws one line on the side of the strip next to the content, in two pieces that skip
            // the tab and stop 7 pixels short of each end, then paints the children on top. For
            // example, docked SOUTH puts the strip at the top, and the line runs along its bottom
            // row.
            SlideWindow sw = SlideWindowManager.getDefault().getActive();
            boolean active = _slideWindow.equals(sw);
            g.setColor(active ? Constants.BORDER_COLOR : Constants.BORDER_COLOR_TRANS);
            int arcDiam = 7;

            if (Direction.SOUTH.equals(_direction))
            {
                g.drawLine(arcDiam, getHeight() - 1, _tab.getX(), getHeight() - 1);
                g.drawLine(_tab.getX() + _tab.getWidth(), getHeight() - 1, getWidth() - 1 - arcDiam, getHeight() - 1);
            }
            else if (Direction.NORTH.equals(_direction))
            {
                //top border
                g.drawLine(arcDiam, 0, _tab.getX(), 0);
                g.drawLine(_tab.getX() + _tab.getWidth(), 0, getWidth() - 1 - arcDiam, 0);
            }
            else if (Direction.WEST.equals(_direction))
            {
                g.drawLine(0, arcDiam, 0, _tab.getY());
                g.drawLine(0, _tab.getY() + _tab.getHeight(), 0, getHeight() - 1 - arcDiam);
            }
            else //default is EAST
            {
                //right border
                g.drawLine(getWidth() - 1, arcDiam, getWidth() - 1, _tab.getY());
                g.drawLine(getWidth() - 1, _tab.getY() + _tab.getHeight(), getWidth() - 1, getHeight() - 1 - arcDiam);
            }       

            super.paint(g);
       }
    }

    private class SlideTimerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            //allow sliding or use the whole thing?
            if (_tab.canSlide() && !_sizer.isResizing())
            {
                // Example: sliding out from 1.0 with increment -2.5, the position is 0.5 after 200
                // ms and reaches 0 after 400 ms, where the timer stops.
                long t = System.currentTimeMillis() - _startSlideTime;

                _slidePosition = _startSlidePosition + _slideIncrement * t / 1000.0;
            }
            else
            {
                // assume in position
                _slidePosition = -1.0;
            }
            // bounds 0..1
            if (_slidePosition > 1.0)
            {
                _slidePosition = 1.0;
                _slideTimer.stop();
            }
            else if (_slidePosition < 0.0)
            {
                _slidePosition = 0.0;
                _slideTimer.stop();
            }
            //setup the new bounds
            setBounds(getBounds());
        }

    }

    /**
     * Tracks whether the pointer is over the container, using entered, exited and clicked events
     * from anywhere in the application.
     */
    private class EnterExitMouseHandler implements AWTEventListener
    {
        /**
         * Starts true so the first event inside the container counts as an entry.
         */
        private boolean hasExited = true;

        public void eventDispatched(AWTEvent event)
        {
            if(event instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent)event;
                if (me.getID() == MouseEvent.MOUSE_ENTERED || me.getID() == MouseEvent.MOUSE_EXITED || me.getID() == MouseEvent.MOUSE_CLICKED)
                {
                    Point pt = me.getLocationOnScreen();
                    // Container bounds moved to screen coordinates so they compare with the
                    // event's screen point.
                    Rectangle bds = SlideWindowContainer.this.getBounds();
                    Point checkPoint = new Point(0, 0);
                    SwingUtilities.convertPointToScreen(checkPoint, SlideWindowContainer.this);
                    bds.setLocation(checkPoint);
                    if (!bds.contains(pt))
                    {
                        // if we've not already exited
                        if (!hasExited)
                        {
                            //if we're not active
                            SlideWindow sw = SlideWindowManager.getDefault().getActive();
                            // The active window stays shown after the pointer leaves; hasExited
                            // remains false, so each later event outside retries this check.
                            if (!_slideWindow.equals(sw))
                            {
                                hasExited = true;

                                _enterExitSlidePosition = POS_IN;
                                updateDesiredSlidePosition();
                            }
                        }
                    }
                    else
                    {
                        if (hasExited)
                        {
                            hasExited = false;

                            _enterExitSlidePosition = POS_OUT;
                            updateDesiredSlidePosition();
                        }
                    }
                }
            }
        }
    }

}
