package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * Undecorated, non-modal dialog of one tour step, placed at an offset from the component it points
 * at, or from its parent frame when it points at none.
 */
public abstract class TourDialog extends JDialog {

    private Component locationComponent;

    protected TourDialog(Frame frame) {
        // Non-modal, so the main window stays usable while a step shows.
        super(frame, false);
        // The step dialogs give themselves a shape, which only an undecorated window can take.
        setUndecorated(true);
    }

    protected Frame getParentFrame() {
        // The constructor takes only a Frame as owner, so the cast holds.
        return (Frame) getOwner();
    }

    /**
     * The dialog's offset from the component set with setLocationOnComponent, or from the parent
     * frame.
     */
    protected abstract Point getRelativeLocation();

    public abstract void setTourStep(TourStep tourStep);

    protected void setLocationOnComponent(Component component) {
        locationComponent = component;
    }

    protected void adjustLocation() {
        // The base must be showing on screen. A base at (200, 100) with offset (20, 40) puts the
        // dialog at (220, 140).
        Point base = (locationComponent != null ? locationComponent : getParentFrame()).getLocationOnScreen();
        Point offset = getRelativeLocation();
        setLocation(base.x + offset.x, base.y + offset.y);
    }
}
