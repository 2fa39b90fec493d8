/*
 * Sends a "close_graph" analytics event without properties to the default analytics client; the
 * class offers only the static send method.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class CloseGraphEvent {

    private CloseGraphEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("close_graph");
        AnalyticsClient.getDefault().send(event);
    }
}
