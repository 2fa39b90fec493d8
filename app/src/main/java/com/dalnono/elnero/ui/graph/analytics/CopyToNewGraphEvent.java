/*
 * Sends a "copy_to_new_graph" analytics event without properties to the default analytics client;
 * only the static send method is offered.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class CopyToNewGraphEvent {

    private CopyToNewGraphEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("copy_to_new_graph");
        AnalyticsClient.getDefault().send(event);
    }
}
