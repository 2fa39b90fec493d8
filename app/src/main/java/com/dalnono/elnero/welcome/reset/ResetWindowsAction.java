/*
 * Resets all windows by restarting the application after the user confirms a warning dialog. A
 * static flag records that a reset was requested, and other code can query it through isReset.
 * resetWithoutRestart instead disables the home-window synchronizer and invokes the platform's own
 * reset-windows action. It then re-enables the synchronizer a few event-dispatch turns later.
 */
package com.dalnono.elnero.welcome.reset;

import com.dalnono.elnero.util.ui.actions.ActionSupplemental;
import com.dalnono.elnero.welcome.home.HomeVsOtherWindowsSynchronizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.Actions;

@ActionSupplemental(key = "description", value = "Reset all windows to their initial states.")
public final class ResetWindowsAction implements ActionListener {

    /**
     * Set once the user confirms and never cleared within this run.
     */
    private static boolean _reset = false;

    public static boolean isReset() {
        return _reset;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        resetWithRestart();
    }

    private void resetWithRestart() {
        String msg = "Are you sure you want to reset all windows? (Elnero will be restarted)";
        // Any answer other than Yes, including Cancel or closing the dialog, leaves everything
        // unchanged.
        if (!showConfirmation(msg)) {
            return;
        }

        _reset = true;
        // Deferred to a later event-dispatch turn so the action handler returns before exit
        // starts.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LifecycleManager lifeCycleManager = LifecycleManager.getDefault();
                lifeCycleManager.markForRestart();
                lifeCycleManager.exit();
            }
        });
    }

    private boolean showConfirmation(String msg) {
        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg);
        nd.setTitle("Reset Windows");
        nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
        nd.setOptionType(NotifyDescriptor.YES_NO_CANCEL_OPTION);

        return NotifyDescriptor.Confirmation.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd));
    }

    private void resetWithoutRestart(final ActionEvent e) throws IllegalArgumentException {
        // Disabled so the synchronizer does not react to the window changes made by the platform
        // reset.
        HomeVsOtherWindowsSynchronizer.instance().setEnabled(false);
        // Looks up the platform reset action by category and id; when it is not found, no reset is
        // scheduled.
        final Action delegate = Actions.forID("Window", "org.netbeans.core.windows.actions.ResetWindowsAction");
        if (delegate != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    delegate.actionPerformed(e);
                    // Each nested invokeLater waits one more event-dispatch turn after the
                    // delegate action has run.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SwingUtilities.invokeLater(new Runnable() { // need this to be invoked after updateUI, which is the second invokeLater.
                                @Override
                                public void run() {
                                    HomeVsOtherWindowsSynchronizer.instance().reset();
                                    HomeVsOtherWindowsSynchronizer.instance().setEnabled(true);
                                }


                            });
                        }
                    });                    
                }
            });
        }
    }

}
