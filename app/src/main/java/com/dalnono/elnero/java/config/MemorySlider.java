/*
 * Swing control for choosing a memory amount along a bar whose tick marks are the sorted stop
 * values. Ticks are spaced evenly in pixels whatever the numeric gaps between stops are, so
 * value-to-x mapping (`getX`) and x-to-value mapping (`mouseClicked`) are both piecewise linear
 * between neighbouring stops. The bar is painted as three gradient segments, divided at the two
 * split values. A click or drag turns the pointer position into a value, snapping near stops. It
 * then stores the value through `setValue`, which notifies registered `ChangeListener`s and
 * repaints the marker.
 */
package com.dalnono.elnero.java.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

public class MemorySlider extends JComponent implements MouseInputListener 
{
    private int[] _stops;
    private int _minStop;
    private int _maxStop;
    private int _splitLowMedium;
    private int _splitMediumHigh;
    
    private static final int PAD = 5;
    private static final int MIN_STOP_WIDTH = 25;
    private static final int SPACING_LEFT = 20;
    private static final int SPACING_RIGHT = 20;
    
    /**
     * -1 means nothing has been chosen; `getValue` reports 0 in that case.
     */
    private int _clickValue = -1;
    private List<ChangeListener> _listeners = new ArrayList<ChangeListener>();
    /**
     * Re-entrancy guard: a listener that calls `setValue` while being notified is ignored instead
     * of recursing.
     */
    private boolean _updating = false;
            
    private static final Color _firstLastColor = new Color(55, 222, 37);
    private static final Color _thirdLastColor = new Color(135, 230, 30);
    private static final Color _secondLastColor = new Color(233, 244, 11);
    private static final Color _lastColor = Color.ORANGE;
    private static final Color _fgColor = UIManager.getLookAndFeelDefaults().getColor("Slider.darculaMod.labelForegroundColor");
    
    /**
     * `Arrays.sort` works on the caller's array itself, so the caller sees it reordered. Min and
     * max stops are read after sorting.
     */
    public MemorySlider(int[] stops, int splitLowMedium, int splitMediumHigh) {
        _stops = stops;
        Arrays.sort(_stops);
        _minStop = _stops[0];
        _maxStop = _stops[_stops.length-1];
        _splitLowMedium = splitLowMedium;
        _splitMediumHigh = splitMediumHigh;
        
        setBorder(BorderFactory.createEmptyBorder(PAD, PAD, PAD, PAD));
        
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public void addListener(ChangeListener changeListener) {
        _listeners.add(changeListener);
    }
    
    public void removeListener(ChangeListener changeListener) {
        _listeners.remove(changeListener);
    }
    
    public int getValue() {
        if(_clickValue > 0)
            return _clickValue;
        else
            return 0;
    }
    
    public void setValue(int value) {
        if(_updating == false) {
            _updating = true;
            _clickValue = value;
            for (ChangeListener listener : _listeners) {
                // Listeners get a null event and must call `getValue` to learn the new value.
                listener.stateChanged(null);
            }
            repaint();
            _updating = false;
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Width allows 25 px per stop plus 10; height is two font heights, one for the bar and one
        // for the labels.
        return new Dimension(10 + _stops.length*MIN_STOP_WIDTH, getFontHeight(getFont())*2);
    }
    
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if(isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        
        // The four x boundaries of the three coloured segments; the split values go through
        // `getX`, like any other value.
        int ll = SPACING_LEFT;
        int lm = toInt(getX(_splitLowMedium));
        int mh = toInt(getX(_splitMediumHigh));
        int hh = toInt(getWidth() - SPACING_RIGHT);
        
        g2d.setPaint(new GradientPaint(new Point(ll, 0), _firstLastColor, new Point(lm, 0), _thirdLastColor));
        g.fillRect(ll, 0, lm-ll, toInt(getBarHeight()));
        
        g2d.setPaint(new GradientPaint(new Point(lm, 0), _thirdLastColor, new Point(mh, 0), _secondLastColor));
        g.fillRect(lm, 0, mh-lm, toInt(getBarHeight()));
        
        g2d.setPaint(new GradientPaint(new Point(mh, 0), _secondLastColor, new Point(hh, 0), _lastColor));
        g.fillRect(mh, 0, hh-mh, toInt(getBarHeight()));
        
        for (int i = 0; i < _stops.length; i++) {
            int x = toInt(getStopX(i));
            
            g.setColor(_fgColor);
            g.drawLine(x, 0, x, toInt(getBarHeight()));
            
            String stopString = getStopString(i);
            int stringWidth = g.getFontMetrics(getFont()).stringWidth(stopString);
            g.setFont(getFont());
            g.setColor(_fgColor);
            // Each label is centred horizontally on its tick, with its baseline 2 px above the
            // component's bottom.
            g.drawString(stopString, x-toInt(stringWidth/2), getHeight()-2);
        }
        
        // The marker is drawn only for values 0..`_maxStop`; values below the first stop map to x
        // 0 via `getX`.
        if(_clickValue >= 0 && _clickValue <= _maxStop) {
            int clickValueX = toInt(getX(_clickValue));
            int maxY = toInt(getBarHeight());
            int r = 6;
            g.setColor(_fgColor);
            g.drawLine(clickValueX, 0, clickValueX, maxY);
            // Triangle pointer whose apex is `r` px above the bar's bottom edge and whose base is
            // 3 px below it.
            g.fillPolygon(new int[] {clickValueX, clickValueX-r, clickValueX+r}, new int[] {maxY-r, maxY+3, maxY+3}, 3);
        }
    }
    
    private double getBarHeight() {
        // Leaves one font height under the bar for the stop labels.
        return getHeight() - getFontHeight(getFont());
    }
    
    private double getStopX(int i) {
        // Example: width 220 with 5 stops gives available 180, stop width 45, ticks at 20, 65,
        // 110, 155 and 200.
        return (int)Math.round(SPACING_LEFT + (i * getStopWidth()));
    }
    
    private double getStopWidth() {
        return (getAvailableWidth() / (_stops.length-1));
    }
    
    private double getAvailableWidth() {
        return getWidth()-SPACING_LEFT-SPACING_RIGHT;
    }
    
    private int toInt(double d) {
        return (int) Math.round(d);
    }
    
    private int toInt(float f) {
        return Math.round(f);
    }
    
    private String getStopString(int i) {
        return String.format("%d", _stops[i]);
    }
    
    private int getFontHeight(Font f) {
        return f.getSize() + PAD;
    }
    
    private int getFontWidth(Graphics g, Font f, String text) {
        return g.getFontMetrics(f).stringWidth(text);
    }
    
    /**
     * The top stop is handled first because the loop uses half-open intervals. Example: stops
     * [512, 1024, 2048] and value 1536 fall in interval 1 with frac 0.5, halfway between ticks 1
     * and 2.
     */
    private double getX(int value) {
        if(value == _maxStop) {
            return getStopX(_stops.length-1);
        } else {
            for (int i = 0; i < _stops.length-1; i++) {
                int stopValue = _stops[i];
                int nextStopValue = _stops[i+1];
                if(value >= stopValue && value < nextStopValue) {
                    double frac = ((double)(value-stopValue))/(nextStopValue - stopValue);
                    return getStopX(i) + getStopWidth() * frac;
                }
            }
            
            // Values below the first stop or above the last fall here.
            return 0;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // clamp clicks in the side spacing onto the bar
        if(x > 0 && x < SPACING_LEFT) {
            x = SPACING_LEFT;
        }
        if(x > getWidth()-SPACING_RIGHT && x < getWidth()) {
            // Clicks in the right margin move to 1 px inside the bar's right end, so they still
            // pass the inclusive `isOnBar` check.
            x = getWidth()-SPACING_RIGHT-1;
        }
        if(isOnBar(x, y)) {
            // There is no break, so an x exactly on a shared tick matches two intervals. The later
            // one wins, and both give the same value.
            for (int i = 0; i < _stops.length-1; i++) {
                int stopValue = _stops[i];
                int nextStopValue = _stops[i+1];
                int range = nextStopValue - stopValue;
                double stopX = getStopX(i);
                double nextStopX = getStopX(i+1);
                if(x >= stopX && x <= nextStopX) {
                    // snap to a stop when close enough
                    if(x - stopX <= PAD) {
                        x = toInt(stopX);
                    } else if(nextStopX - x <= PAD) {
                        x = toInt(nextStopX);
                    }
                    // Example with the 45 px spacing above, stops 512 and 1024 at x 65 and 110: a
                    // click at 90 gives frac 25/45 ≈ 0.556, and 512 + 0.556 × 512 ≈ 796.4 rounds
                    // to 796.
                    double frac = (x - stopX)/(nextStopX - stopX);
                    _clickValue = toInt(stopValue + frac * range);
                }
            }
        }
        // Runs even when the click missed the bar, so listeners are notified again with the
        // unchanged value.
        setValue(_clickValue);
        repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging reuses the click mapping, so the marker follows the pointer.
        mouseClicked(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }
    
    /**
     * The bounds are inclusive, from the left spacing edge to the right spacing edge and from the
     * top down to the bar height.
     */
    private boolean isOnBar(int x, int y) {
        if(x >= SPACING_LEFT && x <= getWidth()-SPACING_RIGHT && y >= 0 && y <= getBarHeight())
            return true;
        else
            return false;
    }
}
