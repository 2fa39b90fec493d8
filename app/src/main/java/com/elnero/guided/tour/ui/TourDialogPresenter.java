package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Presents a step with a new dialog on the main window each time it is shown; the dialog is
 * disposed when the step is destroyed. No focus area or painter unless a subclass gives one.
 */
public abstract class TourDialogPresenter<T extends TourDialog> implements TourStep.Presenter {

    private T dialog;

    protected abstract T createTourDialog(Frame frame);

    @Override
    public void show(TourStep step) {
        // A new dialog on each show, owned by the main window.
        dialog = createTourDialog(WindowUtil.getMainWindow());
        // The step is set before the dialog becomes visible, so it never shows the default step.
        dialog.setTourStep(step);
        dialog.setVisible(true);
    }

    @Override
    public void destroy() {
        if (dialog != null) {
            dialog.dispose();
            // Cleared, so a second destroy does nothing.
            dialog = null;
        }
    }

    @Override
    public Supplier<Rectangle> getFocusArea() {
        return null;
    }

    @Override
    public Consumer<Graphics2D> getPainter() {
        return null;
    }

    @Override
    public String learnMoreLink() {
        return null;
    }

    /**
     * The root pane, where the dialogs bind their keys.
     */
    @Override
    public Component getKeyEventTarget() {
        // Valid only between show and destroy; at any other time dialog is null.
        return dialog.getRootPane();
    }
}
