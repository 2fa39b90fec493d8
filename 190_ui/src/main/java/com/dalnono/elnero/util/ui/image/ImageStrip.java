/*
 * Shows a model's images in a horizontal row scaled to the panel height, with arrow buttons that
 * scroll the row pixel by pixel while they are held down. Model changes and finished renderer
 * images both go through a throttled updater, which recomputes the fitted image sizes, then the
 * on-screen rectangles, then repaints; a resize does the same and also refreshes the buttons.
 * Painting, hover tracking and click hit-testing all read the rectangle map built by
 * recalculateVisibleImageRectangles, so that map must be rebuilt after every change to the sizes
 * or the scroll position. Registered listeners receive clicks as the model's image object plus the
 * click count.
 */
package com.dalnono.elnero.util.ui.image;

import com.dalnono.elnero.util.ImageCallback;

import java.awt.BorderLayout;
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

import org.openide.util.Utilities;
import org.openide.util.WeakListeners;

/**
 * Display multiple images side-by-side. Has buttons to scroll through the list if there are more images than can be
 * displayed at once.
 *
 */
public class ImageStrip extends JComponent {

    private ImageStripModel _model;
    private ImageStripRenderer _renderer;
    private ImagesPanel _imagesPanel;
    /**
     * Padding in pixels on every side of each image, so each slot is the image width plus 2 *
     * _margin wide.
     */
    private int _margin = 3;
    private JButton _leftButton;
    private JButton _rightButton;
    private ModelListener _modelListener;
    private Dimension[] _dimensions; //fitted image sizes, without margins
    private int _totalWidth; //total width of all images plus margins
    /**
     * Pixel offset of the panel's left edge into the full row; setScrollPosition keeps it between
     * 0 and _totalWidth minus the panel width.
     */
    private int _scrollPosition;
    /**
     * Maps an image index to its rectangle in panel coordinates, margins included; only images at
     * least partly in view appear, and the map is null when nothing is laid out.
     */
    private Map<Integer, Rectangle> _visibleRects;
    /**
     * Raised on each tick while a button is held and reset on each press, so scrolling speeds up
     * the longer a button is held; see getScrollSpeed.
     */
    private int _scrollSpeed = 0;
    private List<ImageClickListener> _listeners = new ArrayList<>();
    private MyUpdater _updater = new MyUpdater();
    /**
     * Index of the image under the mouse, or null; that image is painted without its inner margin.
     */
    private Integer _hoverImage;

    public ImageStrip(ImageStripModel model, ImageStripRenderer renderer) {
        _model = model;
        _modelListener = new ModelListener();
        // The model keeps only a weak reference to the wrapped listener, so the _modelListener
        // field is what keeps it alive for as long as this strip exists.
        _model.addPropertyChangeListener(WeakListeners.propertyChange(_modelListener, _model));
        
        _renderer = renderer;
        _renderer.setCallback(new RendererCallback());

        _imagesPanel = new ImagesPanel();

        setLayout(new BorderLayout());
        
        _leftButton = new ImageStripNavButton(true);
        // A press/release listener rather than an action listener, so the scroll step repeats for
        // as long as the button is held down.
        _leftButton.addMouseListener(new ButtonDownListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setScrollPosition(_scrollPosition - getScrollSpeed());
            }
        }));
        JComponent leftButtonPanel = new JComponent(){};
        leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel, BoxLayout.X_AXIS));
        leftButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        leftButtonPanel.add(_leftButton);
    
        _rightButton = new ImageStripNavButton(false);
        _rightButton.addMouseListener(new ButtonDownListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setScrollPosition(_scrollPosition + getScrollSpeed());
            }
        }));
        JComponent rightButtonPanel = new JComponent() {};
        rightButtonPanel.setLayout(new BoxLayout(rightButtonPanel, BoxLayout.X_AXIS));
        rightButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rightButtonPanel.add(_rightButton);
                
        add(leftButtonPanel, BorderLayout.WEST);
        add(rightButtonPanel, BorderLayout.EAST);
        add(_imagesPanel);

        // A resize changes the available height, so the fitted sizes must be recomputed before the
        // visible rectangles, which are built from them.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                recalculateDimensions();
                recalculateVisibleImageRectangles();
                updateButtons();
                repaint();
            }
        });
        _imagesPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Hit-testing uses the last computed rectangles, so the index matches what is
                // currently drawn.
                Integer image = getImage(e.getX(), e.getY());
                if(image != null) {
                    fireAction(image, e.getClickCount());
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                setHoverImage(null);
            }
        });
        _imagesPanel.addMouseMotionListener(new MouseAdapter(){
            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
                Integer image = getImage(e.getX(), e.getY());
                setHoverImage(image);
            }
            
        });
    }
    
    /**
     * Repaints only when the hovered index actually changes; compareObjects treats two nulls as
     * equal, so moving across empty space causes no repaint.
     */
    private void setHoverImage(Integer image){
        if(!Utilities.compareObjects(image, _hoverImage)){
            _hoverImage = image;
            repaint();
        }
    }
    
    /**
     * Linear scan of the visible rectangles; returns null when no layout exists or the point lies
     * above or below a shorter, vertically centred image.
     */
    private Integer getImage(int x, int y) {
        if (_visibleRects != null) {
            for (Map.Entry<Integer, Rectangle> entry : _visibleRects.entrySet()) {
                if (entry.getValue().contains(x, y)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
    
    public void addListener(ImageClickListener l) {
        _listeners.add(l);
    }

    public void removeListener(ImageClickListener l) {
        _listeners.remove(l);
    }
    
    /**
     * Each listener gets the model's image object rather than the index, along with the click
     * count, so single and double clicks can be told apart.
     */
    private void fireAction(int index, int clickCount) {
        for (ImageClickListener l : _listeners) {
            l.onClick(_model.getImage(index), clickCount);
        }
    }

    /**
     * Called once per timer tick; the counter climbs to 40, so the step grows from 1 pixel on the
     * first tick to 1 + 40/4 = 11 pixels from the 40th tick on, about 0.8 s into a hold at 20 ms
     * per tick.
     */
    private int getScrollSpeed() {
        if (_scrollSpeed < 40) {
            _scrollSpeed++;
        }
        return 1 + _scrollSpeed / 4;
    }

    private void setScrollPosition(int pos) {
        _scrollPosition = pos;
        // The upper bound is applied before the lower one, so when the whole row is narrower than
        // the panel the position ends at 0 rather than going negative.
        _scrollPosition = Math.min(_scrollPosition, _totalWidth - _imagesPanel.getWidth());
        _scrollPosition = Math.max(_scrollPosition, 0);

        recalculateVisibleImageRectangles();
        _imagesPanel.repaint();
        updateButtons();
    }
    
    private void updateButtons() {
        _leftButton.setEnabled(_scrollPosition > 0);
        // Right stays enabled only while part of the row lies beyond the panel's right edge.
        _rightButton.setEnabled(_scrollPosition + _imagesPanel.getWidth() < _totalWidth);
    }

    /**
     * Skips layout when either width or height is within the margins, since no image would fit.
     */
    private void recalculateDimensions() {
        if (_imagesPanel.getWidth() <= 2 * _margin || _imagesPanel.getHeight() <= 2 * _margin) {
            _dimensions = null;
            return;
        }

        // Each image may be at most the panel height minus the margins tall and at most twice that
        // wide; e.g. a panel height of 106 with margin 3 gives 100, so a 400x200 image fits to
        // 200x100 and adds 206 to _totalWidth.
        int maxImageHeight = _imagesPanel.getHeight() - (2 * _margin);
        _totalWidth = 0;

        _dimensions = new Dimension[_model.getImageCount()];
        for (int i = 0; i < _model.getImageCount(); i++) {
            int maxWidth = 2 * maxImageHeight;
            int maxHeight = maxImageHeight;

            Dimension dimension = fitKeepRatio(_model.getWidth(i), _model.getHeight(i), maxWidth, maxHeight);
            _dimensions[i] = dimension;
            _totalWidth += dimension.width + 2 * _margin;
        }
    }

    /**
     * Walks the slots from left to right to find the one holding the scroll position and the one
     * holding the panel's right edge, then lays out rectangles from x = 0; a partly shown image at
     * either end is refitted to its visible width rather than clipped.
     */
    private void recalculateVisibleImageRectangles() {
        if (_dimensions == null || _dimensions.length == 0) {
            _visibleRects = null;
            return;
        }

        int end = _scrollPosition + _imagesPanel.getWidth();
        int s1 = 0;
        int lastBeforeScroll1 = -1;
        int firstAfterScroll0 = -1;
        int firstAfterScroll = 0;
        int lastBeforeScroll = 0;
        for (int i = 0; i < _dimensions.length; i++) {
            // [s1, s2) is slot i's span in row coordinates, margins included.
            int s2 = s1 + _dimensions[i].width + 2 * _margin;

            if (s1 <= _scrollPosition && s2 > _scrollPosition) {
                //Image crosses the left edge of the image panel
                lastBeforeScroll1 = i;
                // Width of this first slot still visible to the right of the scroll position.
                firstAfterScroll = s2 - _scrollPosition;
            }
            if (s1 <= end && s2 > end) {
                //Image crosses the right edge of the image panel
                firstAfterScroll0 = i;
                // Width of this last slot visible to the left of the panel's right edge.
                lastBeforeScroll = end - s1;
                // Without this break, firstAfterScroll0 stays -1, which happens when the row ends
                // before the panel's right edge.
                break;
            }

            s1 = s2;
        }

        int maxImageHeight = _imagesPanel.getHeight() - (2 * _margin);
        _visibleRects = new HashMap<>();
        // Both edges fall in the same slot, so that one image is fitted to the whole panel width.
        if (lastBeforeScroll1 == firstAfterScroll0) {
            //Only one image is visible
            Dimension dimension = fitKeepRatio(lastBeforeScroll1, _imagesPanel.getWidth() - 2 * _margin, maxImageHeight);
            addMargin(dimension);
            int ytop = centerStart(dimension.height, _imagesPanel.getHeight());
            int xl = 0;
            _visibleRects.put(lastBeforeScroll1, new Rectangle(xl, ytop, dimension.width, dimension.height));
        }
        else {
            int x = 0;
            //First image is partially visible
            Dimension firstDimension = fitKeepRatio(lastBeforeScroll1, firstAfterScroll - 2 * _margin, maxImageHeight);
            addMargin(firstDimension);
            int ytop = centerStart(firstDimension.height, _imagesPanel.getHeight());
            _visibleRects.put(lastBeforeScroll1, new Rectangle(x, ytop, firstDimension.width, firstDimension.height));
            x += firstDimension.width;

            //Images in between are fully visible
            int last = firstAfterScroll0 == -1 ? _model.getImageCount() - 1 : firstAfterScroll0 - 1;
            for (int i = lastBeforeScroll1 + 1; i <= last; i++) {
                // Copied so that addMargin does not change the cached size in _dimensions.
                Dimension dimension = new Dimension(_dimensions[i]);
                addMargin(dimension);
                ytop = centerStart(dimension.height, _imagesPanel.getHeight());
                _visibleRects.put(i, new Rectangle(x, ytop, dimension.width, dimension.height));
                x += dimension.width;
            }
            //Last image is partially visible
            if (firstAfterScroll0 != -1) {
                Dimension lastDimension = fitKeepRatio(firstAfterScroll0, lastBeforeScroll - 2 * _margin, maxImageHeight);
                addMargin(lastDimension);
                ytop = centerStart(lastDimension.height, _imagesPanel.getHeight());
                _visibleRects.put(firstAfterScroll0, new Rectangle(x, ytop, lastDimension.width, lastDimension.height));
            }
        }
    }

    private void addMargin(Dimension d) {
        d.setSize(d.width + 2 * _margin, d.height + 2 * _margin);
    }
    
    /**
     * Offset that centres imageSize within areaSize; it is negative when the image is the larger
     * of the two.
     */
    private int centerStart(int imageSize, int areaSize) {
        return (areaSize - imageSize) / 2;
    }
    
    private Dimension fitKeepRatio(int index, int maxWidth, int maxHeight) {
        return fitKeepRatio(_model.getWidth(index), _model.getHeight(index), maxWidth, maxHeight);
    }

    /**
     * Only scales down, never up, first to the height limit and then to the width limit, keeping
     * the aspect ratio with truncating integer division; e.g. 300x100 within 200x100 passes the
     * height check and becomes 200x66.
     */
    private Dimension fitKeepRatio(int width, int height, int maxWidth, int maxHeight) {
        int newWidth = width;
        int newHeight = height;
        if (newHeight > maxHeight) {
            newWidth = (newWidth * maxHeight) / newHeight;
            newHeight = maxHeight;
        }
        if (newWidth > maxWidth) {
            newHeight = (newHeight * maxWidth) / newWidth;
            newWidth = maxWidth;
        }
        return new Dimension(newWidth, newHeight);
    }

    private class ImagesPanel extends JComponent {

        @Override
        public void paint(Graphics g) {
            if (_visibleRects != null && _visibleRects.size() > 0) {
                for (Map.Entry<Integer, Rectangle> entry : _visibleRects.entrySet()) {
                    int index = entry.getKey();
                    Rectangle rect = entry.getValue();
                    if (_hoverImage != null && index == _hoverImage) {
                        g.translate(rect.x, rect.y);
                        _renderer.paint(g, _model.getImage(index), rect.width, rect.height);
                        // Each translation is undone after its image, so every rectangle is drawn
                        // relative to the panel origin.
                        g.translate(-rect.x, -rect.y);
                    }
                    else {
                        g.translate(rect.x, rect.y);
                        if(_model.isHighlight(index)) {
                            _renderer.paintHighlight(g, _model.getImage(index), rect.width, rect.height);
                        }
                        g.translate(_margin, _margin);
                        _renderer.paint(g, _model.getImage(index), rect.width - 2*_margin, rect.height - 2*_margin);
                        g.translate(-rect.x - _margin, -rect.y - _margin);
                    }
                }
            } else {
                // With no rectangles (nothing laid out, or the panel too small), the renderer's
                // empty painting fills the panel.
                _renderer.paintEmpty(g, getWidth(), getHeight());
            }
        }
    }

    private class RendererCallback implements ImageCallback {

        @Override
        public void imageReady(Object key, Object image) {
            // Throttled in the same way as model changes, so many images finishing close together
            // cause only a few relayouts.
            _updater.update();
        }

        @Override
        public void imageFailed(Object key, Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
    
    private class ButtonDownListener extends MouseAdapter {

        private Timer _timer;
        private ActionListener _listener;
        
        public ButtonDownListener(ActionListener listener) {
            _listener = listener;
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            // Resetting the counter makes each new press start again at the slowest step.
            _scrollSpeed = 0;
            
            // Each press starts a new repeating 20 ms timer with no initial delay, so the first
            // step happens at once.
            _timer = new Timer(20, _listener);
            _timer.setInitialDelay(0);
            _timer.start();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if(_timer!=null){
                _timer.stop();
                _timer = null;
            }
        }
    }
    
    private class ModelListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            _updater.update();
        }
    }
    
    /**
     * Limits relayouts to one per 500 ms: the first call updates at once and starts a cooldown;
     * calls made during it only set _mustUpdate, and when the one-shot timer ends a pending
     * request runs update again, so the last change is never lost.
     */
    private class MyUpdater {
        private boolean _cooldown = false;
        private boolean _mustUpdate = false;
        
        public void update() {
            if(!_cooldown) {
                _cooldown = true;
                _mustUpdate = false;
                updateNow();
                Timer t = new Timer(500, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        _cooldown = false;
                        if(_mustUpdate) {
                            update();
                        }
                    }
                });
                t.setRepeats(false);
                t.start();
            }
            else {
                _mustUpdate = true;
            }
        }
        
        private void updateNow() {
            // Sizes come before rectangles because the rectangles are built from _dimensions.
            recalculateDimensions();
            recalculateVisibleImageRectangles();
            _imagesPanel.repaint();
        }
    }
}
