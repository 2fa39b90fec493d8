package com.elnero.guided.tour;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Menu entry that starts the tour on demand and marks it as seen so it does not reappear at
 * startup.
 */
public final class GuidedTourAction extends CallableSystemAction {

    public void performAction() {
        new GuidedTour().start();

        GuidedTourPreferences prefs = GuidedTourPreferences.getInstance();
        prefs.setFirstRunDone(true);
        prefs.setRemindLater(false);
    }

    public String getName() {
        return NbBundle.getMessage(GuidedTourAction.class, "CTL_GuidedTourAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Runs on the calling event thread, as GuidedTour touches Swing and window-system state
        // directly.
        return false;
    }
}
