package com.elnero.guided.tour;

import com.dalnono.elnero.util.ui.TranslucentGlassPane;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.util.lookup.Lookups;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Runs a sequence of step presenters over a translucent glass pane, routing all key events to
 * whichever presenter is visible, and closes one editor tab opened during the tour when it is
 * closed.
 */
public class GuidedTour {
    private final List<TourStep.Presenter> stepPresenters;
    private final TourStep.Presenter closePresenter;
    private int currentStep;

    private TourStep.Presenter visiblePresenter;

    /**
     * Returning true consumes every key event app-wide while registered, so it must be removed on
     * every exit path or the application stops receiving keys.
     */
    private final KeyEventDispatcher tourKeyEventDispatcher = e -> {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // visiblePresenter must be set before the first key event; start() installs this
        // dispatcher before showCurrentStep assigns it.
        kfm.redispatchEvent(visiblePresenter.getKeyEventTarget(), e);
        return true;
    };

    private final TourStep guidedTourStep = new GuidedTourStep();

    /**
     * Snapshot of editor tabs open before the tour, used to tell which tab the tour itself opened.
     */
    private final Set<TopComponent> openedTCs = new HashSet<>();

    public GuidedTour() {
        currentStep = 0;
        stepPresenters = new ArrayList<>();
        // The start presenter is always index 0; the remaining steps follow in lookup order.
        stepPresenters.add(Lookups.forPath("GuidedTour/Start").lookup(TourStep.Presenter.class));
        stepPresenters.addAll(Lookups.forPath("GuidedTour/Step").lookupAll(TourStep.Presenter.class));
        closePresenter = Lookups.forPath("GuidedTour/Close").lookup(TourStep.Presenter.class);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int totalStepCount() {
        return stepPresenters.size();
    }

    /**
     * Calling start twice on one instance registers the same dispatcher again and merges both tab
     * snapshots.
     */
    public void start() {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventDispatcher(tourKeyEventDispatcher);

        currentStep = 0;

        //collect all opened TC's in editor mode so we can determine later which TC's will be opened and which were already opened
        Mode editorMode = WindowManager.getDefault().findMode("editor");
        TopComponent[] topComponents = editorMode.getTopComponents();

        openedTCs.addAll(Arrays.asList(topComponents));
        showCurrentStep();
    }

    /**
     * The glass pane is rebuilt per step so only this step's focus area stays uncovered.
     */
    private void showCurrentStep() {
        TourStep.Presenter presenter = stepPresenters.get(currentStep);

        TranslucentGlassPane.GlassPaneCustomizer glassPaneCustomizer = new TranslucentGlassPane.GlassPaneCustomizer();
        glassPaneCustomizer.addCustomPainter(presenter.getPainter());
        glassPaneCustomizer.addFocusArea(presenter.getFocusArea());
        WindowUtil.showTranslucentGlassPane(glassPaneCustomizer);

        presenter.show(guidedTourStep);
        visiblePresenter = presenter;
    }

    /**
     * Shows the close presenter over the current step's glass pane instead of ending at once, so
     * the user can resume or confirm closing.
     */
    private void end() {
        TourStep.Presenter currentStepPresenter = stepPresenters.get(currentStep);
        currentStepPresenter.destroy();

        TourStep closeStep = new GuidedTourStep() {

            @Override
            public void next() {
                // Resuming redisplays the same step index, since currentStep was never advanced.
                closePresenter.destroy();
                showCurrentStep();
            }

            @Override
            public void closeTour() {
                //close the first tab opened during this tour
                Mode editorMode = WindowManager.getDefault().findMode("editor");
                TopComponent[] topComponents = editorMode.getTopComponents();
                // Only the first tab not in the snapshot is closed; any further tabs opened during
                // the tour stay open.
                for (TopComponent tc : topComponents) {
                    if (!openedTCs.contains(tc)) {
                        tc.close();
                        break;
                    }
                }
                openedTCs.clear();


                WindowUtil.hideTranslucentGlassPane();
                closePresenter.destroy();
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                kfm.removeKeyEventDispatcher(tourKeyEventDispatcher);
            }
        };


        TranslucentGlassPane.GlassPaneCustomizer glassPaneCustomizer = new TranslucentGlassPane.GlassPaneCustomizer();
        glassPaneCustomizer.addCustomPainter(currentStepPresenter.getPainter());
        glassPaneCustomizer.addFocusArea(currentStepPresenter.getFocusArea());
        WindowUtil.showTranslucentGlassPane(glassPaneCustomizer);

        closePresenter.show(closeStep);
        visiblePresenter = closePresenter;
    }

    private class GuidedTourStep implements TourStep {
        @Override
        public int stepId() {
            return currentStep;
        }

        @Override
        public int totalStepCount() {
            // Excludes the start presenter, so with 1 start and 5 steps this reports 5 while the
            // outer totalStepCount reports 6.
            return stepPresenters.size() - 1;
        }

        @Override
        public void next() {
            // Resets the glass pane between destroying one presenter and showing the next.
            WindowUtil.showTranslucentGlassPane();
            stepPresenters.get(currentStep).destroy();
            currentStep++;
            // Past the last step the tour ends without the close presenter, and openedTCs is not
            // cleared.
            if (currentStep < stepPresenters.size()) {
                showCurrentStep();
            } else {
                WindowUtil.hideTranslucentGlassPane();

                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                kfm.removeKeyEventDispatcher(tourKeyEventDispatcher);
            }
        }

        @Override
        public void closeTour() {
            end();
        }

        @Override
        public String learnMoreLink() {
            return stepPresenters.get(currentStep).learnMoreLink();
        }
    }
}
