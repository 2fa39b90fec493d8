/*
 * Sends a single "open_cases" analytics event, with no properties, through the default analytics
 * client on each call.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class OpenCasesEvent {

    private OpenCasesEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("open_cases");
        AnalyticsClient.getDefault().send(event);
    }
}
