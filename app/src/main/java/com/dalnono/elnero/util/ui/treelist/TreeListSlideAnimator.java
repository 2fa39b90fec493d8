package com.dalnono.elnero.util.ui.treelist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;

/**
 * TreeListSlideAnimator
 *
 * Animates a sliding transition between the old and new contents of a tree list.
 *
 */
public class TreeListSlideAnimator {
    private final static int TIMER_DELAY_MS = 8;
    private final static int EXPAND_TIME_MS = 150;

    private final TreeListPanel _treeList;
    private final TimerListener _listener = new TimerListener();
    private final SlidingAnimationPanel _slidingPanel = new SlidingAnimationPanel();

    private Timer _timer;
    private long _startTime;
    private boolean _slideLeft;

    private BufferedImage _imgLeft;     //Image of panel to the left
    private BufferedImage _imgRight;    //Image of panel to the right

    public TreeListSlideAnimator(TreeListPanel treeList) {
        _treeList = treeList;
    }

    /**
     * Transition from the current items to the new items. This will take a screenshot of the current state, add the
     * items, take another screenshot, then play an animation to slide between them based on the slide direction.
     *
     * @param oldItemPanels
     * @param newItems New items to transition to.
     * @param slideLeft     Indicates the slide direction.
     */
    public void slide(List<TreeListItemPanel> oldItemPanels, List<TreeListItem> newItems, boolean slideLeft) {
        //Complete any pending animation.
        complete();

        _slideLeft = slideLeft;

        //Get a screenshot of the current state
        int siblingWidth = getMaxSiblingWidth();
        BufferedImage oldImg = treeListScreenshot(siblingWidth);

        //Add the items and take a screenshot of the new list
        _treeList.addAllItems();
        // Validate and layout before the second screenshot so it shows the new items in their
        // final positions.
        _treeList.validate();
        _treeList.doLayout();
        BufferedImage newImg = treeListScreenshot(siblingWidth);

        //Select the left/right images based on the slide direction
        _imgLeft = slideLeft ? oldImg : newImg;
        _imgRight = slideLeft ? newImg : oldImg;

        //Remove all items and switch to a layout for the sliding panel
        _treeList.removeAllItems();
        // The items are removed because the sliding panel alone fills the list during the
        // animation; BorderLayout lets it take the whole area.
        _treeList.setLayout(new BorderLayout());

        // Start time is set before the timer starts so the first tick measures elapsed time from
        // here.
        _startTime = System.currentTimeMillis();

        _treeList.setScrollableTracksViewportHeight(true);

        //Start the animation timer.
        _timer = new Timer(TIMER_DELAY_MS, _listener);
        _timer.setRepeats(true);
        _timer.start();

        //Make sure the list is displaying right.
        update();
    }

    private BufferedImage treeListScreenshot(int siblingWidth) {
        //Save the current size
        Dimension actualSize = _treeList.getSize();

        //Resize to preferred size and screenshot that
        Dimension maxSize = _treeList.getMaximumSize();
        Dimension size = _treeList.getPreferredSize();

        //Maybe resize the width.
        size.width = Math.max(Math.min(size.width, maxSize.width), siblingWidth - 2);
        _treeList.setSize(size);

        //Maybe shrink the height.
        size.height = Math.min(size.height, maxSize.height);

        _treeList.invalidate();
        _treeList.validate();

        //Take the screen shot
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics gfx = img.getGraphics();
        _treeList.paint(gfx);
        gfx.dispose();

        //Return to the original size
        _treeList.setSize(actualSize);

        return img;
    }

    private int getMaxSiblingWidth() {
        int maxWidth = 0;

        //Find some component along the way to the window containing this panel. This will be used so the screeenshot is
        //the same width.
        Component child = _treeList;
        Container parent = _treeList.getParent();
        // Climbs past viewport and scroll pane wrappers to reach the first real ancestor.
        while (parent instanceof JViewport || parent instanceof JScrollPane) {
            child = parent;
            parent = parent.getParent();
        }

        //Now parent should be the next ancestor component above this

        //Go through all components at this level and find the maximum width.
        boolean hasBackButton = true;
        child = parent;
        parent = parent.getParent();
        // Assumes that ancestor has a parent; the loop compares against the ancestor itself so
        // only its siblings count toward the width.
        for (Component c : parent.getComponents()) {
            if (!c.equals(child)) {
                maxWidth = Math.max(maxWidth, c.getPreferredSize().width);
            }
        }

        //Subtract a bit for borders? Otherwise this will cause a horizontal scrollbar often.
        maxWidth -= 20;

        return maxWidth;
    }

    /**
     * Complete a pending animation.
     */
    public void complete() {
        //If there is a timer, the animation is progress. Set the start time to a really old time, then update which will
        //clean up the timer.
        if (_timer != null) {
            // A start time of zero makes the elapsed time exceed EXPAND_TIME_MS, so update takes
            // the finishing branch at once.
            _startTime = 0;
            update();
        }
    }

    //Update the treelist for the current state: animation or not animation.
    private void update() {
        long time = System.currentTimeMillis();
        // Once 150 ms have passed the animation ends; a timer tick and complete both land here,
        // and the images are cleared afterwards.
        if (time - _startTime >= EXPAND_TIME_MS) {
            //End the animation: remove the temp panel, replace the list items, and stop the timer.
            _treeList.removeAll();
            _treeList.setScrollableTracksViewportHeight(false);
            _treeList.setLayout(new GridBagLayout());

            // Zero size forces the GridBagLayout pass to size the panel again from its restored
            // items.
            _treeList.setSize(0, 0);    //Set size here since the layout isn't doing it for us any more.
            _treeList.addAllItems();
            _timer.stop();
            _timer = null;
            _imgLeft = null;
            _imgRight = null;
        }
        else {
            //Show the sliding panel
            _treeList.removeAll();
            _treeList.add(_slidingPanel);
        }

        _treeList.revalidate();
        _treeList.repaint();
    }

    private class TimerListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            //Update for each timer event.
            update();
        }
    }

    private class SlidingAnimationPanel extends JPanel {
        @Override
        public Dimension getPreferredSize() {
            //Get the current basic size values
            long elapsedTime = Math.min(elapsedTime(), EXPAND_TIME_MS);

            //Pick the start and end images based on the slide direction.
            BufferedImage startImg = _slideLeft ? _imgLeft : _imgRight;
            BufferedImage endImg = !_slideLeft ? _imgLeft : _imgRight;

            //Calculate the appropriate height
            int startHeight = startImg.getHeight();
            int endHeight = endImg.getHeight();
            // Linear interpolation, e.g. heights 100 to 300 at 75 ms give 100 + 200 * 75 / 150 =
            // 200.
            int height = (int) (((endHeight - startHeight) * elapsedTime / EXPAND_TIME_MS) + startHeight);

            //Calculate the appropriate width
            int startWidth = startImg.getWidth();
            int endWidth = endImg.getWidth();
            int width = (int) (((endWidth - startWidth) * elapsedTime / EXPAND_TIME_MS) + startWidth);

            //Create the new prefs
            Dimension size = new Dimension(width, height);

            return size;
        }

        @Override
        protected void paintComponent(Graphics g) {
            //Paint the current image pair/pane to handle the transition
            int shift = (int) -(elapsedTime() * _imgLeft.getWidth() / EXPAND_TIME_MS);
            if (!_slideLeft) {
                // Sliding right mirrors the shift, so it runs from minus the full width back
                // toward 0, e.g. -300 + 100 = -200 at 50 ms.
                shift = -(_imgLeft.getWidth() + shift);
            }

            //Fill the panel with the base color
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());

            //Draw the left and right images side by side
            g.drawImage(_imgLeft, shift, 0, null);
            // The right image sits directly after the left one, so together they scroll as one
            // strip.
            g.drawImage(_imgRight, (shift + _imgLeft.getWidth()), 0, null);
        }

        private long elapsedTime() {
            return System.currentTimeMillis() - _startTime;
        }

    }

}
