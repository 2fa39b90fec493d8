/*
 * Base for worker listeners in share-graph dialogs. Cancelling hides and disposes the dialog held
 * in the container's holder. A failure prints the stack trace, shows a cleaned-up message on the
 * form and re-enables the connect button. Subclasses supply workerCompleted.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.BackgroundWorkerListener;

import java.awt.Dialog;

abstract class SharedGraphBackgroundWorkerListener implements BackgroundWorkerListener {

    private final ShareGraphFormContainer _shareGraphContainer;

    SharedGraphBackgroundWorkerListener(ShareGraphFormContainer shareGraphContainer) {

        this._shareGraphContainer = shareGraphContainer;
    }

    @Override
    public void workerCancelled() {
        Dialog[] dialogHolder = _shareGraphContainer.getDialogHolder();
        // Slot 0 of the holder must hold the dialog by the time the worker is cancelled.
        dialogHolder[0].setVisible(false);
        dialogHolder[0].dispose();
    }

    @Override
    public void workerFailed(Throwable error) {
        NormalException.showStackTrace(error);
        
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        // strip exception class name prefixes from the message
        String msg = message.replaceAll("[^\\s]+Exception:", "");
        
        _shareGraphContainer.getForm().showError(String.format("Error: %s", msg));

        // Re-enabled so the user can retry after correcting the input.
        _shareGraphContainer.getConnectButton().setEnabled(true);
    }
}
