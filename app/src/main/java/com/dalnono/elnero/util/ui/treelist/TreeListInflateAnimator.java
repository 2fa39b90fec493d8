package com.dalnono.elnero.util.ui.treelist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Timer;

/**
 * Animates a
 * {@link com.dalnono.elnero.util.ui.treelist.TreeListPanel TreeListPanel}.
 *
 */
public class TreeListInflateAnimator {

    private static final int TIMER_DELAY_MS = 8; //125 fps
    /**
     * Inflating is shorter than the expand animation: 150 ms versus 250 ms.
     */
    private static final int EXPAND_TIME_MS = 150;
    private final TreeListPanel _treeList;
    private final TimerListener _listener;
    private final Map<AbstractTreeListItemPanel, Long> _components;
    private Timer _timer;

    TreeListInflateAnimator(TreeListPanel treeList) {
        _listener = new TimerListener();
        _components = new HashMap<>();
        _treeList = treeList;
    }

    /**
     * Animates a component by changing it's maximum, minimum and preferred
     * height.
     *
     * @param component The
     * {@link com.dalnono.elnero.util.ui.treelist.AbstractTreeListItemPanel AbstractTreeListItemPanel}
     * to animate.
     */
    public void inflate(AbstractTreeListItemPanel component) {
        change(component, false);
    }

    /**
     * Animates a component by changing it's maximum, minimum and preferred
     * height, until it has a height of 0.
     *
     * @param component The
     * {@link com.dalnono.elnero.util.ui.treelist.AbstractTreeListItemPanel AbstractTreeListItemPanel}
     * to animate.
     */
    public void deflate(AbstractTreeListItemPanel component) {
        change(component, true);
    }

    private void change(AbstractTreeListItemPanel component, boolean deflate) {
        // A component that is not visible is not animated. Deflating it removes it at once, and
        // inflating it does nothing.
        if (component.isVisible()) {
            component.setDeflating(deflate);
            // Calling this again on a component already animating restarts its clock from now,
            // whether it is inflating or deflating.
            _components.put(component, System.currentTimeMillis());
            if (_timer == null) {
                _timer = new Timer(TIMER_DELAY_MS, _listener);
                _timer.setRepeats(true);
                _timer.start();
            }
            update();
        } else if (deflate) {
            _treeList.remove(component);
        }
    }

    /**
     * All components currently animating are skipped forward to the end of
     * their animation.
     */
    public void completeAll() {
        complete(_components.keySet());
    }

    /**
     * Skip the given components forward to the end of their animation.
     *
     * @param components
     */
    public void complete(Collection<AbstractTreeListItemPanel> components) {
        if (_timer != null) {
            for (AbstractTreeListItemPanel component : components) {
                Long startTime = _components.get(component);
                if (startTime != null) {
                    // A start time of 0 puts the component past its end time, so the update() call
                    // below finishes it at once.
                    _components.put(component, 0L);
                }
            }
            update();
        }
    }

    /**
     * Update all the components that are animating their inflation and remove
     * the components that have finished their animation.
     */
    private void update() {
        long time = System.currentTimeMillis();

        Iterator<Map.Entry<AbstractTreeListItemPanel, Long>> itr = _components.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<AbstractTreeListItemPanel, Long> entry = itr.next();
            AbstractTreeListItemPanel component = entry.getKey();
            Long startTime = entry.getValue();
            boolean deflating = component.isDeflating();

            // Finished components are removed through the iterator, so the map can change safely
            // while it is being walked.
            if (time > startTime + EXPAND_TIME_MS) {
                itr.remove();
                if (deflating) {
                    update(component, 0);
                    // A deflated component leaves the panel only after its height has reached 0.
                    _treeList.remove(component);
                    component.setDeflating(false);
                } else {
                    update(component, 1);
                }
            } else {
                long endTime = startTime + EXPAND_TIME_MS;
                double inflatedness = deflating ? (endTime - time) / (double) EXPAND_TIME_MS
                        : (time -startTime) / (double) EXPAND_TIME_MS;
                update(component, inflatedness);
            }
        }

        // The timer runs only while something is animating, and change() creates it again when
        // needed.
        if (_components.isEmpty()) {
            _timer.stop();
            _timer = null;
        }

        _treeList.revalidate();
        _treeList.repaint();
    }

    /**
     * Update the component height.
     *
     * @param component
     * @param inflatedness The height of the component will be (preferred
     * height) * (inflatedness).
     */
    private void update(AbstractTreeListItemPanel component, double inflatedness) {
        //reset size
        component.setMinimumSize(null);
        component.setMaximumSize(null);
        component.setPreferredSize(null);

        //set it to the inflated size
        Integer finalSize = component.getPreferredSize().height;
        // Example: a natural height of 40 at 0.5 gives 20. Because of the int cast, the height
        // only reaches 40 at exactly 1.
        int height = (int) (finalSize * inflatedness);
        Dimension minimumSize = component.getMinimumSize();
        minimumSize.height = height;
        component.setMinimumSize(minimumSize);
        Dimension maximumSize = component.getMaximumSize();
        maximumSize.height = height;
        component.setMaximumSize(maximumSize);
        Dimension size = component.getPreferredSize();
        size.height = height;
        component.setPreferredSize(size);

        GridBagConstraints constraints = ConstraintUtils.getConstraints(_treeList, component);
        // Setting the constraints again makes the layout pick up the changed size hints.
        ConstraintUtils.updateContraints(_treeList, component, constraints);

        //update size of TreeListPanel
        _treeList.setSize(0, 0);
    }

    private class TimerListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            update();
        }

    }
}
