/*
 * Asks the user, through a modal OK/Cancel confirmation, whether a transform may run without the
 * listed entities once base64 property data passes the licensed size limit, and returns true only
 * when OK is chosen. The showDialog flag marks a dialog in progress.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.util.EntityBase64PayloadSizeNotifier;
import com.dalnono.elnero.util.StringUtilities;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class DefaultEntityBase64PayloadSizeNotifier implements EntityBase64PayloadSizeNotifier {

    AtomicBoolean showDialog = new AtomicBoolean(false);

    @Override
    public boolean notifyLimitExceeded(List<String> excludedEntities) {
        // While a dialog is open, further requests get false at once, the same result a Cancel
        // gives.
        if (showDialog.get()) {
            return false;
        } else {
            return syncDialog(excludedEntities);
        }
    }

    private boolean syncDialog(List<String> excludedEntities) {
        // Each excluded name becomes its own bullet line: a list of "a" and "b" yields "\n   - a\n
        // - b".
        String msg = "Transforms can only be run on at most " + formatMaxPayloadMB() + " \"base64\" entity property data. \n" + "Proceed running transform, excluding the following entities?\n" + excludedEntities.stream().collect(Collectors.joining("\n   - ", "\n   - ", ""));

        NotifyDescriptor.Confirmation conf = new NotifyDescriptor.Confirmation(msg, "Transform Base64 Payload Size Limit Reached", NotifyDescriptor.OK_CANCEL_OPTION);

        boolean proceed = false;
        try {
            showDialog.set(true);
            proceed = NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(conf));
        } finally {
            // The flag is cleared in finally even if notify throws, so later requests can still
            // show a dialog.
            showDialog.set(false);
        }
        return proceed;
    }

    private String formatMaxPayloadMB() {
        return StringUtilities.bytesToString(LicenseFeatures.getMaxDataSizeBytes());
    }
}
