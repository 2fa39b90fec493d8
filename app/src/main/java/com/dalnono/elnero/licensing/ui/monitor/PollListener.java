package com.dalnono.elnero.licensing.ui.monitor;

/**
 * <p>
 * Notification of start or end of license polling.
 * </p>
 */
public interface PollListener {

    /**
     * Called while holding the CapabilityMonitor class lock.
     */
    void onPollStart();
    /**
     * Called on every stopPolling, including when polling was already off.
     */
    void onPollEnd();
}
