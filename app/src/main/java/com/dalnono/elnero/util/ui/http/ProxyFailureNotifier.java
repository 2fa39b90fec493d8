/*
 * Shows a modal warning when a proxied request fails, at most one dialog at a time and at most
 * once per minute. Showing stops for the rest of the session once the user ticks the checkbox and
 * presses OK. show() decides on the calling thread and queues the dialog on UIRunQueue.
 * asyncDialog builds it from a FailPanel and clears the showingDialog flag when it closes.
 */
package com.dalnono.elnero.util.ui.http;

import com.dalnono.elnero.util.http.HttpNotifier;
import com.dalnono.elnero.util.ui.dialog.FailPanel;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.awt.BorderLayout;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class ProxyFailureNotifier extends HttpNotifier {

  /**
   * The minimum gap between two dialogs is one minute, that is 60000 ms.
   */
  private static final long MILLIS_BETWEEN_SHOWN = Duration.ofMinutes(1).toMillis();

  private final AtomicBoolean showingDialog = new AtomicBoolean(false);
  private final AtomicBoolean dontShowAgainUntilRestart = new AtomicBoolean(false);
  private final AtomicLong lastDialogShown = new AtomicLong(0);

  public void show(String cause) {
    // getAndSet lets exactly one caller through; every later call returns at once until the flag
    // is cleared again.
    if (showingDialog.getAndSet(true)) {
      return;
    }

    long time = System.currentTimeMillis();
    // lastDialogShown starts at 0, so the first delta is the full current epoch time and always
    // passes. After a dialog at time t, a call at t+30000 is skipped, and one at t+60001 shows
    // again.
    long delta = time - lastDialogShown.get();
    if (dontShowAgainUntilRestart.get() || delta <= MILLIS_BETWEEN_SHOWN) {
      // Each early return must clear the flag, or no dialog could ever show again.
      showingDialog.set(false);
      return;
    } else {
      lastDialogShown.set(time);
    }

    // The timestamp is recorded here when the dialog is queued, not when it closes.
    UIRunQueue.instance().queue(0, "Proxy Failure Notifier", () -> asyncDialog(cause));
  }

  private void asyncDialog(String cause) {
    JPanel outerPanel = new JPanel(new BorderLayout(12, 36));
    outerPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

    FailPanel failPanel = new FailPanel("");
    failPanel.setError("Failed to proxy through " + cause);
    failPanel.setMessage("Is your proxy still running? Please adjust Options > Proxy settings accordingly.");
    failPanel.setCertificateButtonVisible(true);
    failPanel.setRetryButtonVisible(false);
    outerPanel.add(failPanel, BorderLayout.CENTER);

    JCheckBox dontShowCheckbox = new JCheckBox("Don't show this again until restarting Elnero");
    outerPanel.add(dontShowCheckbox, BorderLayout.SOUTH);

    try {
      JButton okButton = new JButton("OK");
      Object[] options = new Object[]{okButton};
      DialogDescriptor dd = new DialogDescriptor(outerPanel,
          "Proxy request failed", true, options, okButton,
          DialogDescriptor.BOTTOM_ALIGN, HelpCtx.DEFAULT_HELP, null);
      // notify blocks until the modal dialog closes.
      Object chosenOption = DialogDisplayer.getDefault().notify(dd);
      // Only an explicit OK stores the checkbox; closing the dialog any other way keeps the
      // earlier setting.
      if (okButton.equals(chosenOption)) {
        dontShowAgainUntilRestart.set(dontShowCheckbox.isSelected());
      }
    } finally {
      // The flag is cleared in finally, so an exception while showing still lets later failures
      // show a dialog.
      showingDialog.set(false);
    }
  }
}
