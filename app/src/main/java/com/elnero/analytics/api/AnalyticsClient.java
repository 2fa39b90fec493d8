package com.elnero.analytics.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client of the analytics (usage telemetry) service. Nothing in the tree implements that service:
 * this plain stand-in writes each event to the local log (level FINE) and sends nothing outside
 * the process.
 */
public class AnalyticsClient {

    private static final Logger LOG = Logger.getLogger(AnalyticsClient.class.getName());
    private static final AnalyticsClient DEFAULT = new AnalyticsClient();

    public static AnalyticsClient getDefault() {
        return DEFAULT;
    }

    public void send(AnalyticsEvent event) {
        // At FINE, events are left out of the log unless that level is enabled. The text has the
        // form "name[key=value, ...]".
        LOG.log(Level.FINE, "Analytics event {0}", event);
    }
}
