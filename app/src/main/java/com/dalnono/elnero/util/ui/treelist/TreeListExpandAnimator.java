/*
 * Animates the showing or hiding of an item's descendant rows in a TreeListPanel by shifting their
 * grid top insets and toggling their visibility on each tick of a Swing timer. start records the
 * item, takes the rows that follow it in the root's flattened list along with the panel components
 * at the same positions, and measures how tall each row will be. Each tick turns elapsed time into
 * an eased revealed height, finds the row cut by that height counting from the bottom, and pulls
 * that row up by its hidden part. stop snaps every row to its final inset and visibility and
 * clears each row's expanding flag.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Timer;

/**
 * Animates the expansion of the
 * {@link com.dalnono.elnero.util.ui.treelist.TreeListPanel TreeListPanel}
 * items.
 *
 */
class TreeListExpandAnimator {
    private static final int TIMER_DELAY_MS = 8; //125 fps
    private static final int EXPAND_TIME_MS = 250; //1/4 sec.
    private final TreeListPanel _treeList;
    private final TimerListener _listener;
    private Timer _timer;
    private TreeListItem _item;
    /**
     * _children, _components and _heights are parallel arrays indexed alike; init rebuilds all
     * three for every animation, and _heightTotal is their height sum.
     */
    private TreeListItem[] _children;
    private Component[] _components;
    private int[] _heights;
    private int _heightTotal;
    private long _startTime;

    public TreeListExpandAnimator(TreeListPanel treeList) {
        _listener = new TimerListener();
        _treeList = treeList;
    }

    /**
     * Start animation on an item.
     *
     * @param item
     */
    public void start(TreeListItem item) {
        // A running animation is finished first, snapping its rows to their end state, before init
        // overwrites the shared fields.
        if (_timer != null) {
            stop();
        }
        init(item);

        _timer = new Timer(TIMER_DELAY_MS, _listener);
        _timer.setRepeats(true);
        _timer.start();
    }

    /**
     * Stop animating and update the panel.
     */
    public void stop() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }

        if (_item != null) {
            // The direction comes from the item's current expanded state: expanded rows end with
            // no inset, while collapsed rows end pulled up by their full height and hidden.
            if (_item.isExpanded()) {
                for (int i = 0; i < _components.length; i++) {
                    setTopInset(i, 0);
                }
            } else {
                for (int i = 0; i < _components.length; i++) {
                    setTopInset(i, -_heights[i]);
                    _components[i].setVisible(false);
                }
            }

            for (Component component : _components) {
                TreeListItemPanel itemComponent = (TreeListItemPanel) component;
                itemComponent.setExpanding(false);
            }
            
            _item = null;
            _treeList.revalidate();
            _treeList.repaint();
        }
    }

    // get children, get component for each child
    private void init(TreeListItem item) {
        _item = item;

        TreeListItem rootItem = _treeList.getRootItem();
        List<TreeListItem> items = rootItem.getAsList();

        // get children
        int itemIndex = items.indexOf(item);
        int childStartIndex = itemIndex + 1;
        // Positions come from the root's flattened list at this moment, and the same positions
        // index the panel's components, so the component order must match the list order.
        int childEndIndex = childStartIndex + item.getAsList().size() - 1;
        List<TreeListItem> children = items.subList(childStartIndex, childEndIndex);
        _children = children.toArray(new TreeListItem[childEndIndex - childStartIndex]);

        // get components
        _components = Arrays.copyOfRange(_treeList.getComponents(), childStartIndex, childEndIndex);
        for (Component component : _components) {
            TreeListItemPanel itemComponent = (TreeListItemPanel) component;
            itemComponent.setExpanding(true);
        }

        _heights = getHeights(item, _components, _children);
        _heightTotal = getTotal(_heights);

        _startTime = System.currentTimeMillis();
    }

    private int[] getHeights(TreeListItem updatedItem, Component[] components, TreeListItem[] childItems) {
        int[] heights = new int[childItems.length];

        for (int i = 0; i < heights.length; i++) {
            // A row counts only if every ancestor between it and the animated item is expanded;
            // rows under a collapsed ancestor get height 0 and never show.
            boolean isVisible = isVisible(updatedItem, childItems[i]);
            heights[i] = isVisible ? components[i].getPreferredSize().height : 0;
        }

        return heights;
    }

    private boolean isVisible(TreeListItem updatedItem, TreeListItem childItem) {
        TreeListItem parent = childItem.getParent();
        while (parent != null && !updatedItem.equals(parent)) {
            if (!parent.isExpanded()) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    private int getTotal(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    private void setTopInset(int index, int insetTop) {
        ConstraintUtils.setTopInset(_treeList, _components[index], insetTop);
    }

    private class TimerListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            long now = System.currentTimeMillis();
            long endTime = _startTime + EXPAND_TIME_MS;

            if (now > endTime) {
                //elapsed time is more than the animation: stop + reset
                stop();
            } else {
                //animation is done in items added (expand) and removed (collapse)
                double totalTime = endTime - _startTime;
                // Expanding runs the fraction up from 0 to 1 with elapsed time; collapsing runs it
                // down from 1 to 0.
                double expandedness = _item.isExpanded() ? now - _startTime : endTime - now;
                expandedness /= totalTime;
                expandedness = slowFastSlow(expandedness);
                // Example: a total of 60 and an eased fraction of 0.4 give 24 pixels revealed; the
                // cast truncates.
                int heightExpanded = (int) (expandedness * _heightTotal);

                int currentIndex = getCurrentIndex(heightExpanded);
                int insetTop = -getObsuredHeight(currentIndex, heightExpanded);

                updateTopInsets(currentIndex, insetTop);
                updateVisibility(currentIndex);

                _treeList.revalidate();
                _treeList.repaint();
            }
        }

        /**
         * Maps 0 to 0, 0.5 to 0.5 and 1 to 1, while 0.25 gives about 0.146, so the motion is slow
         * at both ends.
         */
        private double slowFastSlow(double expandedness) {
            boolean noTrig = false;
            if(noTrig) {
                if(expandedness <= 0.5) {
                    return 2 * expandedness * expandedness;
                }
                double oneMinus = 1 - expandedness;
                return 1 - 2*oneMinus*oneMinus;
            }
            // eases in and out along half a sine period
            return (1 + Math.sin(Math.PI * (expandedness - 0.5))) / 2;
        }

        /**
         * Sums heights from the last row upward and returns the first row whose running sum
         * exceeds the revealed height. Example: with heights 20, 30, 10 and 25 pixels revealed,
         * row 2 sums to 10, then row 1 reaches 40 > 25, so it returns 1. If no sum exceeds the
         * revealed height, it returns 0.
         */
        private int getCurrentIndex(int heightExpanded) {
            int heightSum = 0;
            for (int i = _heights.length - 1; i >= 0; i--) {
                int heightNext = heightSum + _heights[i];
                if (heightNext > heightExpanded) {
                    return i;
                }
                heightSum = heightNext;
            }
            return 0;
        }

        /**
         * Returns how much of the given row lies above the revealed height: in the example above,
         * 40 - 25 = 15, so that row is pulled up by 15 and 25 pixels show in all.
         */
        private int getObsuredHeight(int index, int heightExpanded) {
            int heightSum = 0;
            for (int i = _heights.length - 1; i >= 0; i--) {
                int heightNext = heightSum + _heights[i];
                if (index == i) {
                    return heightNext - heightExpanded;
                }
                heightSum = heightNext;
            }
            return 0;
        }

        private void updateVisibility(int currentIndex) {
            for (int i = 0; i < _heights.length; i++) {
                // Rows above the cut row stay hidden, and zero-height rows never show.
                _components[i].setVisible(_heights[i] != 0 && i >= currentIndex);
            }
        }

        private void updateTopInsets(int currentIndex, int insetTop) {
            for (int i = 0; i < _components.length; i++) {
                // Rows above the cut row keep their old inset because they are hidden.
                if (i > currentIndex) {
                    setTopInset(i, 0);
                } else if (i == currentIndex) {
                    setTopInset(i, insetTop);
                }
            }
        }

    }
}
