package com.dalnono.elnero.ui.graph.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.openide.awt.Notification;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * Updates the graph view that is showing. The showing view points this shared action at its own
 * update action (setAction); it is enabled while that action is. A "transforms complete"
 * notification that offers this action is kept here and cleared once the view is updated or has
 * no pending updates.
 */
public class UpdateViewAction extends CallableSystemAction {
    /**
     * Shared by every instance; only one view's update action is followed at a time.
     */
    private static Action _action;
    private static Notification _notification;
    private static final PropertyChangeListener _listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("enabled".equals(evt.getPropertyName())) {
                updateEnabled();
            }
        }
    };

    public static synchronized void setAction(Action action) {
        // The old action is unhooked so that its enabled changes stop reaching this one.
        if (_action != null) {
            _action.removePropertyChangeListener(_listener);
        }
        _action = action;
        if (_action != null) {
            _action.addPropertyChangeListener(_listener);
        }
        // The new action fires no event for its current state, so the state is copied at once.
        updateEnabled();
    }

    /**
     * Replaces the pending notification; the previous one is cleared.
     */
    public static synchronized void setNotification(Notification notification) {
        if (_notification != null) {
            _notification.clear();
        }
        _notification = notification;
    }

    private static boolean isActionEnabled() {
        Action action = _action;
        return action != null && action.isEnabled();
    }

    private static void updateEnabled() {
        // Static callers have no instance, so the shared SystemAction instance is updated.
        SystemAction.get(UpdateViewAction.class).setEnabled(isActionEnabled());
    }

    @Override
    protected void initialize() {
        super.initialize();
        setEnabled(isActionEnabled());
    }

    @Override
    public void performAction() {
        Action action = _action;
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
        // Cleared even when nothing ran, so the notification goes away once the update has been
        // asked for.
        setNotification(null);
    }

    @Override
    public String getName() {
        return "Update View";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/impl/reload.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Runs on the calling thread rather than in the background.
        return false;
    }
}
