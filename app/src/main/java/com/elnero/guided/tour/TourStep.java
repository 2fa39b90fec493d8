package com.elnero.guided.tour;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One step of the guided tour as its dialog sees it: where it stands in the tour and how to go on.
 * The presenters are registered in the layer under GuidedTour/Start, GuidedTour/Step and
 * GuidedTour/Close.
 */
public interface TourStep {

    /**
     * A step that goes nowhere, held by a dialog until the tour gives it its step.
     */
    TourStep DEFAULT = new TourStep() {
        @Override
        public int stepId() {
            // 0 keeps the title free of a step number, as on the start step.
            return 0;
        }

        @Override
        public int totalStepCount() {
            return 0;
        }

        // next and closeTour do nothing, so buttons pressed before the real step is set have no
        // effect.
        @Override
        public void next() {
        }

        @Override
        public void closeTour() {
        }

        // No link until the real step is set.
        @Override
        public String learnMoreLink() {
            return null;
        }
    };

    int stepId();

    int totalStepCount();

    void next();

    void closeTour();

    String learnMoreLink();

    /**
     * Shows one step of the tour over the main window.
     */
    interface Presenter {

        /**
         * Presents the given step; destroy takes down what show put up.
         */
        void show(TourStep step);

        void destroy();

        /**
         * The area the glass pane leaves uncovered while the step shows; null for none.
         */
        Supplier<Rectangle> getFocusArea();

        /**
         * Paints over the glass pane while the step shows; null for nothing.
         */
        Consumer<Graphics2D> getPainter();

        String learnMoreLink();

        /**
         * The component that gets every key typed while the step shows.
         */
        Component getKeyEventTarget();
    }
}
