/*
 * Lays out a row of ContextActionButtons with MousePositionLayout, relaying out on every mouse
 * move or exit so that the row slides toward the pointer. Actions are filtered the same way as in
 * ContextActionsPanel but are not sorted. Listeners are attached in addNotify and detached in
 * removeNotify.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JPanel;

public class ContextActionsPanelOld extends JPanel {
    private DoLayoutListener _mouseMotionListener;

    ContextActionsPanelOld(Action[] actions) {
        // The layout takes a 2 px gap between buttons and reports a minimum width of 180 px.
        this.setLayout(new MousePositionLayout(2, 180));

        //Add the buttons (Layout takes care of hiding depending on availability of space)
        actions = removeNull(actions);
        for (Action action : actions) {
            ContextActionButton button = new ContextActionButton(action);
            add(button);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        _mouseMotionListener = new DoLayoutListener();
        // The children need the listener too, because the events for a pointer over a button go to
        // that button and not to the panel.
        for (Component component : getComponents()) {
            component.addMouseMotionListener(_mouseMotionListener);
            component.addMouseListener(_mouseMotionListener);
        }
        addMouseMotionListener(_mouseMotionListener);
        addMouseListener(_mouseMotionListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The same listener instance is removed from the panel and from each child, and is then
        // dropped, so a later addNotify starts with a new one.
        removeMouseListener(_mouseMotionListener);
        removeMouseMotionListener(_mouseMotionListener);
        for (Component component : getComponents()) {
            component.removeMouseListener(_mouseMotionListener);
            component.removeMouseMotionListener(_mouseMotionListener);
        }
        _mouseMotionListener = null;
    }

    private Action[] removeNull(Action[] actions) {
        ArrayList<Action> list = new ArrayList<Action>();
        for (Action action : actions) {
            if (action != null) {
                if (!isTransformOrMachineAction(action)) {
                    list.add(action);
                }
            }
        }
        return list.toArray(new Action[list.size()]);
    }

    private static boolean isTransformOrMachineAction(Action action) {
        String simpleName = action.getClass().getSimpleName();
        return "TransformsAction".equals(simpleName) || "RunOnEntityAction".equals(simpleName);
    }

    /**
     * Each move or exit calls doLayout, which starts the layout's animation timer when none is
     * running.
     */
    private class DoLayoutListener extends MouseAdapter {
        @Override
        public void mouseMoved(MouseEvent e) {
            doLayout();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            doLayout();
        }
    }
}
