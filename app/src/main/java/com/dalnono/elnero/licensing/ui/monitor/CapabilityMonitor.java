/*
 * Watches the current license's capabilities and tells LicenseManager when they change, with a
 * polling phase that checks online more often. At startup, and on each license change event,
 * refreshValidity gives the single executor thread a job that records a baseline validity and arms
 * a timer. Each timer firing compares a fresh validity with the baseline, reports a difference on
 * the Swing thread and re-arms the timer, so checks repeat. fetchValidity decides whether the
 * license mode is asked to check online, using lastOnlineCheck and pollStartTime, which every path
 * shares. Listeners hear onPollStart when a window begins and onPollEnd on every stopPolling call.
 */
package com.dalnono.elnero.licensing.ui.monitor;

import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.NamedThreadFactory;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Check if the capabilities of a license have changed.
 * </p>
 */
public class CapabilityMonitor {

    private static final Logger logger = Logger.getLogger(CapabilityMonitor.class.getName());

    /**
     * The timer is re-armed after each check, so this delay is also the period between checks.
     */
    private static final long CHECK_DELAY = Duration.ofSeconds(10).toMillis();
    private static final long ONLINE_CHECK_INTERVAL = Duration.ofMinutes(15).toMillis();
    private static final long POLL_WINDOW = Duration.ofMinutes(10).toMillis();
    private static final long POLL_CHECK_INTERVAL = Duration.ofSeconds(20).toMillis();

    private static final List<PollListener> listeners = new ArrayList<>();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Capability Monitor"));
    private static CapabilityValidity previousValidity;
    private static Timer timer;

    /**
     * Both start at zero, so the first fetch always checks online, because the current time minus
     * zero exceeds either interval. Until startPolling runs, the poll window test is false.
     */
    private static long lastOnlineCheck = 0;
    private static long pollStartTime = 0;
    private static boolean polling = false;

    public static void startMonitor() {
        UIRunQueue.instance().queue(20000, "Capability Changed Monitor", () -> {
            LicenseManager.getDefault().addChangeListener((ChangeListener) e -> SwingUtilities.invokeLater(() -> CapabilityMonitor.refreshValidity()));
            refreshValidity();
        });
    }

    public static synchronized boolean isPolling() {
        logger.fine(() -> "Polling: " + polling);
        return polling;
    }

    /**
     * Only the change from not polling to polling resets the window start and notifies listeners;
     * repeat calls while polling do nothing.
     */
    public static synchronized void startPolling() {
        if (!polling) {
            logger.fine("Start license polling");
            polling = true;
            pollStartTime = System.currentTimeMillis();
            listeners.forEach(PollListener::onPollStart);
        }
    }

    public static synchronized void stopPolling() {
        logger.fine("Stop license polling");
        polling = false;
        pollStartTime = 0;
        listeners.forEach(PollListener::onPollEnd);
    }

    public static synchronized void addPollListener(PollListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removePollListener(PollListener listener) {
        listeners.remove(listener);
    }

    private static void refreshValidity() {
        executor.submit(() -> {
            previousValidity = fetchValidity();
            scheduleNextCheck();
        });
    }

    /**
     * Cancelling any pending timer first leaves one armed check at a time from this method; the
     * new timer thread is a daemon, so it does not keep the JVM running.
     */
    private static synchronized void scheduleNextCheck() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer("License Monitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CapabilityMonitor.runCapabilityCheck();
            }
        }, CHECK_DELAY);
    }

    private static synchronized void checkCapabilityChange() {
        logger.fine("Checking for capability change");
        CapabilityValidity validity = fetchValidity();

        logger.fine(() -> "validity = " + validity);
        logger.fine(() -> "previousValidity = " + previousValidity);

        // A change is one of three cases: a switch between having and lacking a validity, unequal
        // capabilities, or, when capabilities match and both have getElneroIdLicense(), a
        // difference reported by equalInfoAndCapabilities.
        boolean changed;
        if (validity == null) {
            changed = previousValidity != null;
        }
        else if (previousValidity == null) {
            changed = true;
        }
        else {
            changed = !validity.getCapability().equals(previousValidity.getCapability());

            if (!changed && validity.getElneroIdLicense() != null && previousValidity.getElneroIdLicense() != null) {
                changed = !validity.getElneroIdLicense().equalInfoAndCapabilities(previousValidity.getElneroIdLicense());
            }
        }

        if (changed) {
            logger.fine("Capability change detected");
            if (isPolling()) {
                stopPolling();
            }
            SwingUtilities.invokeLater(() -> LicenseManager.getDefault().handleCapabilityChange());
            previousValidity = validity;
        }

        scheduleNextCheck();
    }

    private static CapabilityValidity fetchValidity() {

        final long time = System.currentTimeMillis();
        // Example: startPolling at T and a fetch at T+5 min give poll true and a 20 s interval, so
        // it goes online if the last online check is over 20 s old. At T+11 min poll is false and
        // the interval is back to 15 min, so the polling flag, if still set, is cleared below.
        boolean poll = time - pollStartTime < POLL_WINDOW;
        final long checkOnlineInterval = poll ? POLL_CHECK_INTERVAL : ONLINE_CHECK_INTERVAL;
        boolean checkOnline = time - lastOnlineCheck > checkOnlineInterval;

        if (checkOnline) {
            logger.fine(() -> "Check license online" + (poll ? " (poll)" : ""));
            lastOnlineCheck = time;
        }

        LicenseManager licMan = LicenseManager.getDefault();
        LicenseMode licMode = licMan.getLicenseMode(checkOnline);

        CapabilityValidity validity = null;

        if (licMode.hasLicense()) {
            validity = licMode.getCapabilityValidity();
        }
        else if (licMode.isElneroIdMode()) {
            validity = licMode.getElneroIdCapabilityValidity();
        }

        if (polling && !poll) {
            stopPolling();
        }

        return validity;
    }

    static void runCapabilityCheck() {
        checkCapabilityChange();
    }
}
