/*
 * Shows a license error as a warning dialog with a single OK button. Pressing OK queues the
 * product selection action. A static showing flag drops further calls while a dialog is open. The
 * flag is cleared in finally, so isShowing is true only while notify is in progress.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.licensing.LicenseErrorDisplayer;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class DefaultLicenseErrorDisplayer extends LicenseErrorDisplayer {

    /**
     * Static, so the guard applies across every instance of this displayer.
     */
    private static boolean showing = false;

    public DefaultLicenseErrorDisplayer() {
    }

    @Override
    public void show(String message) {
        Args.notNull(message, "message");
        // A call made while a dialog is open is discarded, not queued for later.
        if (!showing) {
            showing = true;
            try {
                final NotifyDescriptor.Message nd = new NotifyDescriptor.Message(message);
                nd.setTitle("License error");
                nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                nd.setOptions(new String[]{"OK"});
                nd.setNoDefaultClose(true);
                final Object not = DialogDisplayer.getDefault().notify(nd);
                // the dialog returns the chosen option itself, so compare against the button text
                if ("OK".equals(not)) {
                    // Product selection runs through UIRunQueue, so it starts after this dialog
                    // has returned instead of inside show.
                    UIRunQueue.instance().queue(5, "License Error Displayer", () -> {
                        ProductSelectionAction.perform();
                    });

                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            } finally{
                // Clearing the flag in finally keeps an exception during the dialog from
                // suppressing all later errors.
                showing=false;
            }
        }
    }

    @Override
    public  boolean isShowing(){
        return showing;
    }
}
