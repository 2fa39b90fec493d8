package com.dalnono.elnero.util.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel that knows whether the mouse is over it or any of its children, and is told when that
 * changes and when it is clicked.
 */
public abstract class HoverAwarePanel extends JPanel {

    /**
     * Kept in a field so removeNotify removes the same listener instance that addNotify added.
     */
    private final AWTEventListener _mouseListener = this::mouseEvent;
    private boolean _hovered;

    protected abstract void onHoveredChanged();

    protected abstract void onPanelClicked();

    /**
     * With checkMouse the pointer position is checked now; otherwise the last seen state is given.
     */
    public boolean isHovered(boolean checkMouse) {
        return checkMouse ? MouseUtil.isMouseInComponent(this) : _hovered;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // A toolkit-wide listener also sees events that children consume. It is registered only
        // while the panel is displayable, so the toolkit does not keep a removed panel reachable.
        Toolkit.getDefaultToolkit().addAWTEventListener(_mouseListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    @Override
    public void removeNotify() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(_mouseListener);
        super.removeNotify();
    }

    private void mouseEvent(AWTEvent event) {
        if (!(event instanceof MouseEvent)) {
            return;
        }
        MouseEvent e = (MouseEvent) event;
        Component source = e.getComponent();
        // An event from a component outside this hierarchy counts as the mouse leaving.
        boolean inside = source != null && (source == this || SwingUtilities.isDescendingFrom(source, this))
                && MouseUtil.isMouseInComponent(this);
        if (inside != _hovered) {
            _hovered = inside;
            onHoveredChanged();
        }
        // A click on any child counts as a click on the panel, and it is reported after any hover
        // change.
        if (inside && e.getID() == MouseEvent.MOUSE_CLICKED) {
            onPanelClicked();
        }
    }
}
