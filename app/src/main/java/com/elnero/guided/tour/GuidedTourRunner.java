package com.elnero.guided.tour;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

/**
 * Startup check that shows the tour on first run or when the user asked to be reminded.
 */
public class GuidedTourRunner implements Runnable {
    private static final Logger LOG = Logger.getLogger(GuidedTourRunner.class.getName());

    @Override
    public void run() {
        GuidedTourPreferences prefs = GuidedTourPreferences.getInstance();
        LOG.log(Level.FINE, "Guided tour - firstRunDone : {0}", prefs.isFirstRunDone());
        LOG.log(Level.FINE, "Guided tour - remindLater : {0}", prefs.isRemindLater());
        // Either condition alone is enough: never run before, or "remind later" chosen last time.
        if(!prefs.isFirstRunDone() || prefs.isRemindLater()) {
            startTour();
        }
    }

    private void startTour() {
        // Waits until other queued startup UI has finished so the tour does not overlap it.
        if(UIRunQueue.instance().isAllAsyncCompleted()) {
            LOG.log(Level.FINE, "UIRunQueue async tasks completed, starting tour");

            // show tour
            SwingUtilities.invokeLater(() -> new GuidedTour().start());

            // hide tour until requested to be
            GuidedTourPreferences prefs = GuidedTourPreferences.getInstance();
            // Flags are reset immediately; the dialog's remind button sets remindLater again if
            // the user defers.
            prefs.setFirstRunDone(true);
            prefs.setRemindLater(false);
        } else {
            LOG.log(Level.FINE, "UIRunQueue async tasks still running, will wait 1 sec for it to complete");
            // Polls every 1000 ms with no limit until the queue reports completion.
            RequestProcessor.getDefault().post(()->startTour(), 1000);
        }
    }
}
