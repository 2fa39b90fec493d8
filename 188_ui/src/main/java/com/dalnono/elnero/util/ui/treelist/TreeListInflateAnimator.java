/*
 * Animates tree-list row panels as they grow in (inflate) or shrink out (deflate) by pinning their
 * minimum, maximum and preferred heights to a fraction of their natural height over 150 ms.
 * `change` records each visible panel with its start time and lazily starts a repeating Swing
 * timer. The timer calls `update` every 8 ms, which resizes each running panel and finishes
 * expired ones. A finished deflating panel is removed from the tree list, and the timer is stopped
 * and dropped once no panel is left. `complete` and `completeAll` force panels to finish on the
 * next `update`.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Timer;

/**
 * Automatically expands/deflates components
 *
 */
public class TreeListInflateAnimator {
    private static final int TIMER_DELAY_MS = 8;
    private static final int EXPAND_TIME_MS = 150;
    private final TreeListPanel _treeList;
    private final TimerListener _listener = new TimerListener();
    /**
     * Animating panels mapped to their start time in milliseconds; a start time of 0 marks a panel
     * forced to finish.
     */
    private final Map<AbstractTreeListItemPanel, Long> _components = new HashMap<AbstractTreeListItemPanel, Long>();
    /**
     * Null whenever no panel is animating; created by the first `change` and cleared by `update`
     * once the map empties.
     */
    private Timer _timer;

    TreeListInflateAnimator(TreeListPanel treeList)
    {
        _treeList = treeList;
    }

    public void inflate(AbstractTreeListItemPanel component)
    {
        change(component, false);
    }

    public void deflate(AbstractTreeListItemPanel component)
    {
        change(component, true);
    }

    /**
     * Calling this again on a panel that is still animating restarts its clock in the new
     * direction. A panel that is not visible is never animated: inflating it does nothing and
     * deflating removes it at once.
     */
    private void change(AbstractTreeListItemPanel component, boolean deflating) {
        if(component.isVisible())
        {
            component.setDeflating(deflating);
            _components.put(component, System.currentTimeMillis());
            if(_timer == null)
            {
                _timer = new Timer(TIMER_DELAY_MS, _listener);
                _timer.setRepeats(true);
                _timer.start();
            }
            // Applies the first frame immediately, so an inflating panel is held at about zero
            // height before the first timer tick.
            update();
        }
        else if(deflating)
        {
            _treeList.remove(component);
        }
    }

    public void completeAll() {
        // `keySet` is a live view, but `complete` only replaces values of existing keys, which is
        // not a structural change, so iterating it there is allowed.
        Set<AbstractTreeListItemPanel> panels = _components.keySet();
        complete(panels);
    }

    public void complete(Collection<AbstractTreeListItemPanel> panels)
    {
        // The timer exists whenever the map has entries, so without it there is nothing to finish.
        if(_timer != null)
        {
            for (AbstractTreeListItemPanel component : panels)
            {
                Long startTime = _components.get(component);
                if(startTime != null)
                {
                    // With a start of 0, `currentTime > 0 + 150` holds, so the following `update`
                    // treats the panel as expired.
                    _components.put(component, 0l);
                }
            }
            update();
        }
    }

    private void update()
    {
        long currentTime = System.currentTimeMillis();
        Iterator<Entry<AbstractTreeListItemPanel, Long>> iterator = _components.entrySet().iterator();
        while(iterator.hasNext())
        {
            Entry<AbstractTreeListItemPanel, Long> next = iterator.next();
            AbstractTreeListItemPanel component = next.getKey();
            Long startTime = next.getValue();

            boolean deflating = component.isDeflating();

            // Example: started at 1000, the panel expires once the clock reads 1151 or more.
            if(currentTime > startTime + EXPAND_TIME_MS)
            {
                iterator.remove();
                // Dropping the overrides returns the panel to its natural layout size.
                component.setMinimumSize(null);
                component.setMaximumSize(null);
                component.setPreferredSize(null);
                if(deflating)
                {
                    _treeList.remove(component);
                    component.setDeflating(false);
                }
            }
            else
            {
                long endTime = startTime + EXPAND_TIME_MS;
                double progress;
                // Example: start 1000, now 1060 gives 0.4 when inflating and 0.6 when deflating,
                // so deflation runs from full height down to zero.
                if(deflating)
                {
                    progress = (double)(endTime - currentTime) / (double) EXPAND_TIME_MS;
                }
                else
                {
                    progress = (double)(currentTime - startTime) / (double) EXPAND_TIME_MS;
                }
                update(component, progress);
            }
        }
        if(_components.isEmpty())
        {
            _timer.stop();
            _timer = null;
        }

        // One revalidate and repaint after all panels are resized, rather than one per panel.
        _treeList.revalidate();
        _treeList.repaint();
    }

    private void update(AbstractTreeListItemPanel component, double progress)
    {
        // Overrides are cleared first so `getPreferredSize` reports the natural height, not the
        // clamped height of the previous frame.
        component.setMinimumSize(null);
        component.setMaximumSize(null);
        component.setPreferredSize(null);
        Integer height = component.getPreferredSize().height;
        // Example: natural height 50 at progress 0.4 gives 20.
        height = (int) (height * progress);

        Dimension min = component.getMinimumSize();
        min.height = height;
        component.setMinimumSize(min);

        Dimension max = component.getMaximumSize();
        max.height = height;
        component.setMaximumSize(max);

        Dimension pref = component.getPreferredSize();
        pref.height = height;
        component.setPreferredSize(pref);

        GridBagConstraints gbc = ConstraintUtils.getConstraints(_treeList, component);
        ConstraintUtils.updateContraints(_treeList, component, gbc);
        _treeList.setSize(0, 0);
    }

    /**
     * Swing timers fire on the event dispatch thread, so `update` runs there like the public
     * calls.
     */
    private class TimerListener implements ActionListener {
        public TimerListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            update();
        }
    }

}
