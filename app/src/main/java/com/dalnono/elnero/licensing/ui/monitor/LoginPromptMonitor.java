package com.dalnono.elnero.licensing.ui.monitor;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

//detect when the user's account is about to expire
//and prompt the user to enter the login credentials before then
public class LoginPromptMonitor {
    private static final long EXPIRY_WARNING_MS = Duration.ofMinutes(1).toMillis();
    private static final long RECHECK_MS = Duration.ofSeconds(5).toMillis();
    private static final long LOGIN_PROMPT_INTERVAL_MS = Duration.ofMinutes(5).toMillis();
    private static Timer timer;
    private static long lastPromptTime = 0;

    public static void start() {
        UIRunQueue.instance().queue(10000, () -> {
            LicenseManager.getInstance().addChangeListener((ChangeListener) ignored -> {
                SwingUtilities.invokeLater(LoginPromptMonitor::checkSoon);
            });
            checkSoon();
        });
    }

    private static void checkSoon() {
        schedule(RECHECK_MS);
    }

    private static void schedule(long delay) {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        timer = new Timer((int) delay, ignored -> {
            check();
        });
        timer.setRepeats(false);
        timer.start();
    }

    private static void check() {
        LicenseManager licMan = LicenseManager.getInstance();
        LicenseMode licenseMode = licMan.getLicenseMode(false);
        // Only a free mode with a session leads to a prompt check; otherwise no new timer
        // is armed and checks stop until a license change.
        if (licenseMode.isFree() && licenseMode.hasSession()) {
            
            long time = System.currentTimeMillis();
            long validTo = FreeApiKeys.getValidTo();
            
            // Within a minute of expiry, including after validTo has passed, recheck every five
            // seconds.
            if (validTo - time < EXPIRY_WARNING_MS) {
                //if it's time to prompt, do it
                //otherwise check again later
                if (time - lastPromptTime > LOGIN_PROMPT_INTERVAL_MS) {
                    if (LicenseWizard.showLoginWizard()) {
                        lastPromptTime = time;
                    }
                }

                schedule(RECHECK_MS);
            } else {
                // Wakes exactly one minute before expiry; a delay over about 24.8 days overflows
                // the int cast.
                schedule((int) (validTo - time - EXPIRY_WARNING_MS));
            }
        }
    }
}
