/*
 * Watches license validity after a delayed start queued through UIRunQueue, re-checking whenever
 * the license manager reports a change. A single-shot Swing timer drives each check. An invalid
 * capability opens the license manager and is re-checked later. A valid one is re-checked at its
 * grace end, capped at one day. With no license, product selection runs if the mode requires it.
 */
package com.dalnono.elnero.licensing.ui.monitor;

import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.action.LicenseManagerAction;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

import org.openide.util.actions.SystemAction;

public class LicenseExpiryMonitor {
    private static final Logger LOG = Logger.getLogger(LicenseExpiryMonitor.class.getName());

    private static final int RECHECK_DELAY_MS = 1000;
    private static final int HOUR_MS = (int) Duration.ofHours(1).toMillis();
    /**
     * A day is 86,400,000 ms, which fits in an int, so this cast and the capped cast in
     * checkExpiry cannot overflow.
     */
    private static final int DAY_MS = (int) Duration.ofDays(1).toMillis();
    private static Timer timer;

    public static void start() {
        UIRunQueue.instance().queue(15000, () -> {
            // listen for changes in the license mode
            LicenseManager.getInstance().addChangeListener((ChangeListener) ignored -> {
                // Hands off to invokeLater so the shared timer field is only handled on the event
                // thread, where Swing timer callbacks also run.
                SwingUtilities.invokeLater(LicenseExpiryMonitor::checkSoon);
            });
            checkSoon();
        });
    }

    private static void checkSoon() {
        schedule(RECHECK_DELAY_MS);
    }

    private static void schedule(int delay) {
        // Stopping the pending timer lets a change-triggered recheck replace a long wait instead
        // of running alongside it.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        timer = new Timer(delay, ignored -> {
            checkExpiry();
        });
        timer.setRepeats(false);
        timer.start();
    }

    private static void checkExpiry() {
        LOG.fine("Check license expired");
        LicenseManager licMan = LicenseManager.getInstance();
        LicenseMode licenseMode = licMan.getLicenseMode(false);
        if (licenseMode.hasLicense()) {
            CapabilityValidity validity = licenseMode.getCapabilityValidity();
            if (!validity.isValid()) {
                LOG.fine("Invalid");
                // invalid - show license manager
                LicenseManagerAction action = SystemAction.get(LicenseManagerAction.class);
                action.actionPerformed(null);
                // then check again later whether the problem has been fixed
                schedule(validity.isTrial() ? HOUR_MS : RECHECK_DELAY_MS);
            } else {
                LOG.log(Level.FINE, "Valid for {0}ms", validity.getTimeUntilGraceEnd());
                // valid - check again when the license expires, but at least once a day
                long delay = Math.min(validity.getTimeUntilGraceEnd(), DAY_MS);
                schedule((int)delay);
            }
        } else if(licenseMode.requiresProductSelection()) {
            // This branch arms no timer, and neither does a mode that needs no product selection.
            // Checks then resume only after a license change.
            ProductSelectionAction.perform();
        }
    }
}
