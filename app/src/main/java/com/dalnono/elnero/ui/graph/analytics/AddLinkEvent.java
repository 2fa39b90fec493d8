/*
 * Sends a single "add_link" analytics event, with no properties, through the default analytics
 * client each time send is called.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class AddLinkEvent {

    private AddLinkEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("add_link");
        AnalyticsClient.getDefault().send(event);
    }
}
