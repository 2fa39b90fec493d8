/*
 * Checks whether the license has expired and opens the license manager when it has, or the product
 * selection dialog when the mode needs one. A startup job registers a license change listener and
 * schedules the first check; each change event replaces any pending check with one a second later.
 * Each check picks its own next delay. A mode with neither a license nor a pending product
 * selection schedules nothing more until the next change event.
 */
package com.dalnono.elnero.licensing.ui.monitor;

import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.action.LicenseManagerAction;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.openide.util.actions.SystemAction;

/**
 * <p>
 * Check if the license has expired.
 * </p>
 */
public class LicenseExpiredMonitor {

    private static final Logger logger = Logger.getLogger(LicenseExpiredMonitor.class.getName());

    private static final int RETRY_DELAY = 1000; // 1 second
    /**
     * Both values fit in an int (a day is 86,400,000 ms), which the int delay of scheduleCheck
     * needs.
     */
    private static final int HOUR_DELAY = (int) Duration.ofHours(1).toMillis();
    private static final int DAY_DELAY = (int) Duration.ofDays(1).toMillis();

    private static Timer timer;

    public static void start() {
        UIRunQueue.instance().queue(15000, "Expired Monitor", () -> {
            LicenseManager.getDefault().addChangeListener((ChangeListener) e -> SwingUtilities.invokeLater(() -> LicenseExpiredMonitor.recheckSoon()));
            recheckSoon();
        });
    }

    private static void recheckSoon() {
        scheduleCheck(RETRY_DELAY);
    }

    private static void scheduleCheck(final int delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer("License Expired Check", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runExpiryCheck();
            }
        }, delay);
    }

    private static void checkExpired() {
        logger.fine("Check license expired");

        LicenseManager licMan = LicenseManager.getDefault();
        LicenseMode licenseMode = licMan.getLicenseMode(false);

        if (licenseMode.hasLicense() || licenseMode.isElneroIdMode()) {
            // In isElneroIdMode(), the validity from getElneroIdCapabilityValidity replaces this
            // one.
            CapabilityValidity validity = licenseMode.getCapabilityValidity();

            if(licenseMode.isElneroIdMode()) {
                validity = licenseMode.getElneroIdCapabilityValidity();
            }

            if (!validity.isValid()) {
                SwingUtilities.invokeLater(() -> {
                    LicenseManagerAction action = SystemAction.get(LicenseManagerAction.class);
                    action.actionPerformed(null);
                });
                // An invalid trial is checked again hourly; any other invalid license is checked
                // every second, and each check opens the license manager again.
                scheduleCheck(validity.isTrial() ? HOUR_DELAY : RETRY_DELAY);
            }
            else {
                logger.log(Level.FINE, "Valid for {0}ms", validity.getTimeUntilGraceEnd());
                // Wakes at the grace end or after a day, whichever comes first: 3 h left gives
                // 10,800,000 ms and 5 days left gives 86,400,000 ms. The minimum never exceeds
                // DAY_DELAY, so the int cast keeps the value.
                long delay = Math.min(validity.getTimeUntilGraceEnd(), DAY_DELAY);
                scheduleCheck((int) delay);
            }
        }
        else if (licenseMode.requiresProductSelection()) {
            SwingUtilities.invokeLater(() -> {
                // While another licensing dialog is open it retries a second later; after perform,
                // the next check waits for a change event.
                if (ProductSelectionAction.mayShow()) {
                    ProductSelectionAction.perform();
                }
                else {
                    LicenseExpiredMonitor.scheduleCheck(RETRY_DELAY);
                }
            });
        }
    }

    static void runExpiryCheck() {
        checkExpired();
    }

}
