/*
 * A horizontal strip of thumbnails taken from an ImageStripModel and drawn through an
 * ImageStripRenderer, with left and right buttons that scroll while held down. Resizes, model
 * events and renderer callbacks recompute the thumbnail sizes and total width first, then map each
 * visible model index to a rectangle in the inner panel for the current scroll position. Painting,
 * hover and click handling all read that one map, so it must be recomputed whenever the size,
 * scroll position or model changes. Updates from the model and renderer go through a throttle that
 * lays out at most once per 500 ms plus one trailing update.
 */
package com.dalnono.elnero.util.ui.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import org.openide.util.Utilities;
import org.openide.util.WeakListeners;

public class ImageStrip extends JComponent
{
    private ImageStripModel _model;
    private ImageStripRenderer _renderer;
    
    private ImagesPanel _imagesPanel;
    private int _margin = 3;
    
    private JButton _leftButton;
    private JButton _rightButton;
    private ModelListener _modelListener;
    
    /**
     * Fitted size of each image without its margins, in model order; it is null when the panel is
     * too small to hold any image.
     */
    private Dimension[] _dimensions;
    /**
     * Sum of all fitted widths plus two margins each; the scroll position ranges from 0 to this
     * minus the panel width.
     */
    private int _totalWidth;
    private int _scrollPosition;    
    /**
     * Maps a model index to its rectangle in panel coordinates, margins included; it is null
     * before any layout or when there are no dimensions, and empty when nothing is in view.
     */
    private Map<Integer, Rectangle> _visibleRects;
    /**
     * Counts the timer ticks since the current button press, capped at 40, and is used to speed up
     * scrolling.
     */
    private int _scrollSpeed = 0;
    private List<ImageClickListener> _listeners = new ArrayList<>();
    private MyUpdater _updater = new MyUpdater();
    /**
     * Index of the image under the mouse pointer, or null.
     */
    private Integer _hoverImage;
    
    public ImageStrip(ImageStripModel model, ImageStripRenderer renderer)
    {
        //init
        _model = model;
        _modelListener = new ModelListener();
        // The model holds only a weak listener, and the strong reference in _modelListener keeps
        // it alive for as long as this strip exists.
        _model.addPropertyChangeListener(WeakListeners.propertyChange(_modelListener, _model));
        
        _renderer = renderer;     
        // Renderer callbacks, for example when an image becomes ready, go through the throttle, so
        // a burst of them causes at most two relayouts per cooldown.
        _renderer.setCallback(image -> _updater.update());
        
        //build comp
        _imagesPanel = new ImagesPanel();
        setLayout(new BorderLayout());       
       
        _leftButton = new ImageStripNavButton(true);
        _leftButton.setToolTipText("Scroll left");
        // Each timer tick while the button is held moves the view left by the current speed, and
        // setScrollPosition clamps the result.
        _leftButton.addMouseListener(new ButtonDownListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setScrollPosition(_scrollPosition - getScrollSpeed());
            }                
        }));
        // JComponent is abstract, so an empty anonymous subclass is used as a plain container that
        // gives the button a 5 px gap on every side.
        JComponent leftButtonPanel = new JComponent() {};
        leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel, BoxLayout.LINE_AXIS));
        leftButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        leftButtonPanel.add(_leftButton);
        
        _rightButton = new ImageStripNavButton(false);
        _rightButton.setToolTipText("Scroll right");
        _rightButton.addMouseListener(new ButtonDownListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setScrollPosition(_scrollPosition + getScrollSpeed());
            }                
        }));
        JComponent rightButtonPanel = new JComponent() {};
        rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel, BoxLayout.LINE_AXIS));
        rightButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rightButtonPanel.add(_rightButton);
        
        add(leftButtonPanel, BorderLayout.WEST);
        add(rightButtonPanel, BorderLayout.EAST);
        
        // With no constraint the panel goes in the CENTER region and takes whatever width the two
        // button panels leave.
        add(_imagesPanel);
        
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // The order matters: the visible rectangles read _dimensions and _totalWidth, and
                // the button states read the new width and scroll position.
                recalculateDimensions();
                recalculateVisibleImageRectangles();
                updateButtons();
                repaint();
            }
        });
        
        _imagesPanel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {               
                super.mouseClicked(e);
                // A click outside every rectangle, such as above or below a centred thumbnail,
                // finds no index and fires nothing.
                Integer index = getImage(e.getX(), e.getY());
                if(index != null)
                    fireAction(index, e.getClickCount());
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                super.mouseExited(e);
                
                setHoverImage(null);
            }        
            
        });
        _imagesPanel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                super.mouseMoved(e);
                Integer newHover = getImage(e.getX(), e.getY());
                setHoverImage(newHover);
            }            
        });
    }

    private void setHoverImage(Integer newHover)
    {
        // The repaint happens only when the hovered index actually changes, not on every mouse
        // move; compareObjects also treats two nulls as equal.
        if(!Utilities.compareObjects(newHover, _hoverImage))
        {
            _hoverImage = newHover;
            repaint();
        }
    }
    
    /**
     * Rectangles are placed one after another along x without overlapping, so at most one of them
     * can contain the point.
     */
    private Integer getImage(int x, int y)
    {
        if(_visibleRects != null)
        {
            for(Map.Entry<Integer, Rectangle> entry : _visibleRects.entrySet())
            {
                Rectangle rect = entry.getValue();
                if(rect.contains(x, y))
                    return entry.getKey();
            }
        }
        return null;
    }
    
    public void addListener(ImageClickListener listener)
    {
        _listeners.add(listener);
    }
    
    public void removeListener(ImageClickListener listener)
    {
        _listeners.remove(listener);
    }
    
    /**
     * Listeners receive the model's image object rather than the index, together with the event's
     * click count (2 for a double click).
     */
    private void fireAction(int index, int clicks)
    {
        for (ImageClickListener listener : _listeners)
        {
            listener.onClick(_model.getImage(index), clicks);
        }
    }
    
    /**
     * The step grows with each tick the button is held. Ticks 1 to 3 move 1 px, tick 4 moves 2 px,
     * and from tick 40 on each 20 ms tick moves 11 px (40 / 4 + 1).
     */
    private int getScrollSpeed()
    {
        if(_scrollSpeed < 40)
            _scrollSpeed++;

        return _scrollSpeed / 4 + 1;
    }
    
    private void setScrollPosition(int position) 
    {
        // The upper limit is applied before the lower one, so content narrower than the panel
        // gives 0. For example, total 300 and panel 500 give min(pos, -200) = -200, which then
        // becomes 0.
        _scrollPosition = position;
        
        //scroll[max] + panel width = totalwidth;
        _scrollPosition = Math.min(_scrollPosition, _totalWidth - _imagesPanel.getWidth());
        
        //scroll min = 0;
        _scrollPosition = Math.max(_scrollPosition, 0);
        
        recalculateVisibleImageRectangles();
        
        //repaint
        _imagesPanel.repaint();
        // Right stays enabled only while content reaches past the right edge; with total 1000 and
        // panel 400 it turns off at position 600.
        updateButtons();
    }
    
    private void updateButtons()
    {
        _leftButton.setEnabled(_scrollPosition > 0);
        
        //scroll[max] + panel width = totalwidth;
        _rightButton.setEnabled(_scrollPosition + _imagesPanel.getWidth() < _totalWidth);
    }
    
    /**
     * Uses press and release instead of the button's action, so the action repeats every 20 ms for
     * as long as the mouse is held; with a zero initial delay one step happens at once.
     */
    private class ButtonDownListener extends MouseAdapter
    {
        private final ActionListener _listener;
        private Timer _timer;
        
        public ButtonDownListener(ActionListener listener)
        {
            _listener = listener;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Resetting the speed makes every new press start slowly again.
            _scrollSpeed = 0;
            
            _timer = new Timer(20, _listener);
            _timer.setInitialDelay(0);
            _timer.start();
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(_timer != null)
            {
                _timer.stop();
                _timer = null;
            }
        }
    }
    
    private class ImagesPanel extends JComponent
    {
        @Override
        public void paint(Graphics gfx)
        {
            // An empty map, meaning nothing is in view, and a missing layout both draw the
            // renderer's empty state.
            if(_visibleRects == null || _visibleRects.size() <= 0)
            {
                _renderer.paintEmpty(gfx, getWidth(), getHeight());
            }
            else
            {                
                //draw outline
                _renderer.paint(gfx, new LineBorder(Color.yellow), getWidth(), getHeight());
                
                for (Map.Entry<Integer, Rectangle> entry : _visibleRects.entrySet())
                {
                    int index = entry.getKey();
                    Rectangle rect = entry.getValue();

                    // The hovered image fills its whole rectangle, margins included, and skips the
                    // highlight, so it looks 2 × margin larger than its neighbours.
                    if(_hoverImage != null && index == _hoverImage)
                    {
                        // Translating to the rectangle's origin lets the renderer paint at (0, 0)
                        // within the given width and height; the next line undoes it.
                        gfx.translate(rect.x, rect.y);
                        _renderer.paint(gfx, _model.getImage(index), rect.width, rect.height);
                        gfx.translate(-rect.x, -rect.y);
                    }
                    else
                    {
                        //move to position
                        gfx.translate(rect.x, rect.y);

                        //draw graph preview highlight
                        if(_model.isHighlight(index))
                            _renderer.paintHighlight(gfx, _model.getImage(index), rect.width, rect.height);

                        //draw graph preview
                        //move -> same as painting within margin -> then move back
                        gfx.translate(_margin, _margin);
                        _renderer.paint(gfx, _model.getImage(index), rect.width - 2 * _margin, rect.height - 2 * _margin);
                        // One translate undoes both the rectangle offset and the margin inset.
                        gfx.translate(-rect.x - _margin, -rect.y - _margin);
                    }
                }
            }
        }
    }
    
    /**
     * Fits every image to the usable height and at most twice that in width. For example, with a
     * panel height of 106 and a margin of 3 the usable height is 100, so a 400x200 image becomes
     * 200x100 and adds 206 to the total.
     */
    private void recalculateDimensions() 
    {
        // Skips layout when either side is within the margins, since no image would fit.
        if(_imagesPanel.getWidth() <= 2 * _margin ||
           _imagesPanel.getHeight() <= 2 * _margin)
        {
            _dimensions = null;
            return;
        }
        
        int stripHeight = _imagesPanel.getHeight();
        int usableHeight = stripHeight - 2 * _margin;
        
        _totalWidth = 0;
        // Sized from the model's current count, so images added or removed take effect only after
        // the next recompute.
        _dimensions = new Dimension[_model.getImageCount()];
        for(int i = 0; i < _model.getImageCount(); i++)
        {
            int imgWidth = _model.getWidth(i);
            int imgHeight = _model.getHeight(i);
            
            //at most two squares side by side
            Dimension dim = fitKeepRatio(imgWidth, imgHeight, 2 * usableHeight, usableHeight);
            
            //add to dimensions array
            _dimensions[i] = dim;
            
            //add to totalWidth
            _totalWidth += (dim.width + 2 * _margin);
        }
    }
    
    /**
     * Treats each image as a slot [start, start + width + 2 × margin) and finds the slots holding
     * the scroll start and the visible end. The first and last slots are re-fitted into just their
     * visible part, so they shrink instead of being clipped. With slots of 206, scroll 100 and
     * panel 400: the first slot is index 0 with 106 visible, and the last is index 2 with 88
     * visible. They become 106x56 at x 0, 206x106 at x 106, and 88x47 at x 312.
     */
    private void recalculateVisibleImageRectangles() 
    {
        if(_dimensions == null || _dimensions.length == 0)
        {
            _visibleRects = null;
            return;
        }
        
        //find the first thumbnail which starts visible
        //if yes: also find index of last image that is still at least partially visible
        //else: set first index to -1 (if no image is visible)
        int width = 0;
        int visibleScrollEnd = _scrollPosition + _imagesPanel.getWidth();
        int firstVisibleIndex = -1;
        int firstVisibleWidth = 0;
        int lastVisibleIndex = -1;
        int lastVisibleWidth = 0;
        for(int i = 0;i < _dimensions.length;i++) 
        {
            int newWidth = width + _dimensions[i].width + 2 * _margin;
            
            if(width <= _scrollPosition && newWidth > _scrollPosition)
            {
                firstVisibleIndex = i;
                firstVisibleWidth = newWidth - _scrollPosition;
            }
            
            if(width <= visibleScrollEnd && newWidth > visibleScrollEnd)
            {
                lastVisibleIndex = i;
                lastVisibleWidth = visibleScrollEnd - width;
                // Slots beyond the visible end are never needed.
                break;
            }
            width = newWidth;
        }
        
        int usableHeight = _imagesPanel.getHeight() - 2 * _margin;
        
        // A new empty map replaces the old one even when nothing is visible, so the panel paints
        // its empty state.
        _visibleRects = new HashMap<>();
        
        // No image is visible when the scroll start lies past the content end.
        if(firstVisibleIndex == -1)
            return;
        
        // Both ends fall in one slot, so that image alone is fitted to the whole panel width minus
        // margins and drawn at x 0.
        if(firstVisibleIndex == lastVisibleIndex)
        {
            //single image spanning the entire strip
            Dimension dim = fitKeepRatio(firstVisibleIndex, _imagesPanel.getWidth() - 2 * _margin, usableHeight);
            addMargin(dim);
            int y = centerStart(dim.height, _imagesPanel.getHeight());
            _visibleRects.put(firstVisibleIndex, new Rectangle(0, y, dim.width, dim.height));
        }
        else
        {
            //non-negative integers for width and initial pos guarantees no overlap between images
            int x = 0;
            Dimension dim;
            int y;

            //first image
            dim = fitKeepRatio(firstVisibleIndex, firstVisibleWidth - 2 * _margin, usableHeight);
            addMargin(dim);
            y = centerStart(dim.height, _imagesPanel.getHeight());
            
            _visibleRects.put(firstVisibleIndex, new Rectangle(x, y, dim.width, dim.height));
            x += dim.width;
            
            //all middle images
            //last visible index = -1 if not visible
            int lastMidIndex = lastVisibleIndex == -1 ? (_model.getImageCount() - 1) : (lastVisibleIndex - 1);
            for(int i = firstVisibleIndex + 1;i <= lastMidIndex;i++)
            {
                //dimensions already fit
                dim = new Dimension(_dimensions[i]);
                addMargin(dim);
                y = centerStart(dim.height, _imagesPanel.getHeight());
                
                _visibleRects.put(i, new Rectangle(x, y, dim.width, dim.height));
                x += dim.width;
            }
            //last image
            if(lastVisibleIndex != -1)
            {
                dim = fitKeepRatio(lastVisibleIndex, lastVisibleWidth - 2 * _margin, usableHeight);
                addMargin(dim);
                y = centerStart(dim.height, _imagesPanel.getHeight());
                
                _visibleRects.put(lastVisibleIndex, new Rectangle(x, y, dim.width, dim.height));
            }
        }
    }
    
    private void addMargin(Dimension dim)
    {
        dim.setSize(dim.width + 2*_margin, dim.height + 2*_margin);
    }
       
    /**
     * Integer division puts any odd leftover pixel below the item; for example, (106 - 56) / 2 =
     * 25.
     */
    private int centerStart(int smallWidth, int largeWidth)
    {
        //equal space on left and right
        return (largeWidth - smallWidth) / 2;
    }
    
    private Dimension fitKeepRatio(int index, int maxWidth, int maxHeight)
    {
        int imgWidth = _model.getWidth(index);
        int imgHeight = _model.getHeight(index);
        return fitKeepRatio(imgWidth, imgHeight, maxWidth, maxHeight);
    }
    
    /**
     * Scales down by height first, then by width if still too wide, and never scales a smaller
     * image up. Multiplying before dividing keeps integer precision; for example, 1000x100 into
     * 200x100 gives height 100 * 200 / 1000 = 20, so 200x20.
     */
    private Dimension fitKeepRatio(int width, int height, int maxWidth, int maxHeight)
    {
        if(height > maxHeight)
        {
            //h * x = maxH -> x = maxH / h
            width = width * maxHeight / height;
            height = maxHeight;
        }
        
        if(width > maxWidth)
        {
            //w * x = maxW -> x = maxW / w
            height = height * maxWidth / width;
            width = maxWidth;
        }
        
        return new Dimension(width, height);
    }
    
    private class ModelListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            _updater.update();
            // The button state is updated at once; the throttled update above has already relaid
            // out synchronously unless a cooldown is running.
            updateButtons();
        }
    }
    
    /**
     * A leading-edge throttle: the first call lays out at once and starts a 500 ms cooldown, and
     * calls during the cooldown only set a flag. When the cooldown ends, a flagged update runs and
     * starts a new cooldown. Calls at 0, 100 and 200 ms give layouts at 0 and about 500 ms.
     */
    private class MyUpdater
    {
        private boolean _cooldown = false;
        private boolean _mustUpdate = false;
        
        public void update()
        {
            if(!_cooldown)
            {
                _cooldown = true;
                // The flag is cleared before laying out, so only calls arriving during this
                // cooldown trigger the trailing update.
                _mustUpdate = false;
                
                updateNow();
                
                Timer t = new Timer(500, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        _cooldown = false;
                        
                        if(_mustUpdate)
                            update();
                    }
                });
                // One-shot timer: each cooldown creates its own timer.
                t.setRepeats(false);
                t.start();
            }
            else
            {
                _mustUpdate = true;
            }
        }
        
        private void updateNow()
        {
            recalculateDimensions();
            recalculateVisibleImageRectangles();
            _imagesPanel.repaint();
        }
    }
}
