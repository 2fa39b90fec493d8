/*
 * Prompts for login when a free-mode session is close to its end. A startup job registers a
 * license change listener that replaces any pending check with one five seconds later, and it
 * schedules the first such check. Each check sleeps until one minute before validTo. From then on
 * it rechecks every five seconds and shows the login wizard once five minutes have passed since
 * the last successful prompt.
 */
package com.dalnono.elnero.licensing.ui.monitor;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Check if the session has expired, prompting if necessary.
 * </p>
 */
public class SessionExpiredMonitor {

    private static final long WARNING_WINDOW = Duration.ofMinutes(1).toMillis();
    private static final long RETRY_DELAY = Duration.ofSeconds(5).toMillis();
    private static final long REMINDER_INTERVAL = Duration.ofMinutes(5).toMillis();

    private static Timer timer;
    private static long lastPromptTime = 0;

    public static void startMonitor() {
        UIRunQueue.instance().queue(10000, "Session Expired Monitor", () -> {
            // A wizard already shown at startup counts as a prompt, which holds off the reminder
            // for five minutes.
            if (LicenseWizard.hasShown()) {
                lastPromptTime = System.currentTimeMillis();
            }
            LicenseManager.getDefault().addChangeListener((ChangeListener) e -> SwingUtilities.invokeLater(() -> SessionExpiredMonitor.scheduleRetry()));
            scheduleRetry();
        });
    }

    private static void scheduleRetry() {
        scheduleCheck(RETRY_DELAY);
    }

    private static void scheduleCheck(long delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer("Session Expired Check", true);
        // The delay is raised to at least 1 ms, so zero or negative values still give a valid
        // schedule.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runSessionCheck();
            }
        }, Math.max(1, delay));
    }

    private static void checkSession() {
        LicenseManager licenseManager = LicenseManager.getDefault();
        LicenseMode licenseMode = licenseManager.getLicenseMode(false);

        if (licenseMode.isFree() && licenseMode.hasSession()) {
            long time = System.currentTimeMillis();
            long validTo = FreeApiKeys.getValidTo();

            // Also true once the session has ended, since validTo - time is then negative.
            if (validTo - time < WARNING_WINDOW) {
                if (time - lastPromptTime > REMINDER_INTERVAL) {
                    SwingUtilities.invokeLater(() -> {
                        if (LicenseWizard.showLoginWizard()) {
                            // Recorded only when showLoginWizard returns true; a false return lets
                            // the next five-second check prompt again.
                            lastPromptTime = time;
                        }
                    });
                }
                scheduleCheck(RETRY_DELAY);
            }
            else {
                // Example: validTo ten minutes away gives 600,000 - 60,000 = 540,000 ms, waking
                // one minute before the end.
                scheduleCheck((int) (validTo - time - WARNING_WINDOW));
            }
        }
    }

    static void runSessionCheck() {
        checkSession();
    }

}
