/*
 * Keeps a grace window in NetBeans module preferences during which Elnero ID authorization
 * failures are still accepted. The window ends four days after its start or once the denied-check
 * counter reaches 400. checkGracePeriod counts one denial per call and starts the window if none
 * is running. clearGracePeriod removes both stored values, so the next denial starts a fresh
 * window. The package-private predicates hold the time and count arithmetic.
 */
package com.dalnono.elnero.licensing.mode;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Tracks a grace period for Elnero ID activations after authorization
 * failures, limited by time and by the number of denied checks.
 */
public class AuthGracePeriod {
    private static final Logger LOGGER = Logger.getLogger(AuthGracePeriod.class.getName());
    private static final String GRACE_START_KEY = "elnero.licensing.maltegoid.auth.grace.start";
    private static final String DENIED_CHECKS_KEY = "elnero.licensing.maltegoid.auth.grace.denied.checks";
    static final long GRACE_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(4);
    static final int MAX_DENIED_CHECKS = 400;

    private AuthGracePeriod() {
    }

    public static boolean checkGracePeriod() {
        Preferences prefs = getPreferences();
        long now = System.currentTimeMillis();
        long start = prefs.getLong(GRACE_START_KEY, 0);
        int deniedChecks = prefs.getInt(DENIED_CHECKS_KEY, 0);
        // The counter is raised before the test, so the 400th call fails: a stored 399 becomes
        // 400, and 400 < 400 is false.
        deniedChecks++;

        // A missing start (0) or a start later than now, as after the clock is set back, restarts
        // the window at now; the denied count is not reset.
        if (!isGraceStarted(now, start)) {
            start = now;
            prefs.putLong(GRACE_START_KEY, start);
            LOGGER.log(Level.WARNING, "Elnero ID auth grace period started, expires in {0} days or {1} denied checks",
                    new Object[]{TimeUnit.MILLISECONDS.toDays(GRACE_PERIOD_MILLIS), MAX_DENIED_CHECKS - deniedChecks});
        }
        // The counter is saved on every call, including after the window has expired.
        prefs.putInt(DENIED_CHECKS_KEY, deniedChecks);

        boolean within = isWithinGracePeriod(now, start, deniedChecks);
        if (within) {
            LOGGER.log(Level.WARNING, "Elnero ID auth grace period: {0} hours or {1} checks remaining",
                    new Object[]{TimeUnit.MILLISECONDS.toHours(GRACE_PERIOD_MILLIS - (now - start)), MAX_DENIED_CHECKS - deniedChecks});
        } else {
            LOGGER.log(Level.WARNING, "Elnero ID auth grace period expired after {0} days / {1} denied checks",
                    new Object[]{TimeUnit.MILLISECONDS.toDays(now - start), deniedChecks});
        }
        return within;
    }

    public static void clearGracePeriod() {
        Preferences prefs = getPreferences();
        // The keys are removed, and the message logged, only when some grace state is stored.
        if (prefs.getLong(GRACE_START_KEY, 0) > 0 || prefs.getInt(DENIED_CHECKS_KEY, 0) > 0) {
            LOGGER.log(Level.INFO, "Elnero ID auth grace period cleared");
            prefs.remove(GRACE_START_KEY);
            prefs.remove(DENIED_CHECKS_KEY);
        }
    }

    static boolean isGraceStarted(long now, long start) {
        // A start in the future counts as not started, so checkGracePeriod restarts the window
        // instead of reporting a negative elapsed time.
        return start > 0 && start <= now;
    }

    static boolean isWithinGracePeriod(long now, long start, int deniedChecks) {
        return isGraceStarted(now, start)
                && now - start < GRACE_PERIOD_MILLIS
                && deniedChecks < MAX_DENIED_CHECKS;
    }

    private static Preferences getPreferences() {
        return NbPreferences.forModule(AuthGracePeriod.class);
    }
}
