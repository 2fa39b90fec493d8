/*
 * Every thirty days while the program keeps running, clears the cloud login and activation state
 * when isElneroIdMode() or isGatewayElneroId() holds, and then applies that mode again. A job
 * queued at startup arms the first check. Each check re-arms the timer for another thirty days,
 * whatever the mode.
 */
package com.dalnono.elnero.licensing.ui.monitor;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * <p>
 * Check if continuous use of the license has expired.
 * </p>
 */
public class ContinuousUseMonitor {

    private static final Logger logger = Logger.getLogger(ContinuousUseMonitor.class.getName());

    private static final long USE_PERIOD = Duration.ofDays(30).toMillis();

    private static Timer timer;

    public static void startMonitor() {
        UIRunQueue.instance().queue(25000, "Continuous Use Monitor", () -> scheduleCheck(USE_PERIOD));
    }

    /**
     * Replaces any pending timer, so only the latest schedule fires; the timer thread is a daemon.
     */
    private static void scheduleCheck(final long delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer("Continuous Use Check", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runElneroIdCheck();
            }
        }, delay);
    }

    private static void checkElneroId() {

        logger.fine("Check ElneroID");

        LicenseManager licMan = LicenseManager.getDefault();
        LicenseMode licenseMode = licMan.getLicenseMode(false);

        if (licenseMode.isElneroIdMode() || licenseMode.isGatewayElneroId()) {
            // A failed cloud reset is only logged, so the local flags below are still cleared.
            try {
                CloudAuth.getDefault().reset();
            }
            catch (Exception ex) {
                NormalException.logStackTrace(ex);
            }

            // Clears every login and selection flag before resetting the license for this mode
            // (the remembered login is the refresh token that the reset above drops).
            FreeApiKeys.setValidTo(0L);
            licMan.setActivated(false);
            licMan.setGatewayElneroId(false);

            ActivationManager.getInstance().reset();
            // Sets the mode that was read before the resets, applying it again on the cleared
            // state.
            licMan.setLicenseMode(licenseMode);
        }

        // Reached for every mode, which keeps the thirty-day cycle going.
        scheduleCheck(USE_PERIOD);
    }

    static void runElneroIdCheck() {
        checkElneroId();
    }
}
