/*
 * Sends a "save_graph" analytics event whose "encrypt" property holds, unchanged, the boolean
 * passed to send.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class SaveGraphEvent {

    private SaveGraphEvent() {}

    public static void send(boolean encrypt) {
        AnalyticsEvent event = new AnalyticsEvent("save_graph", AnalyticsEvent.Property.of("encrypt", encrypt));
        AnalyticsClient.getDefault().send(event);
    }
}
