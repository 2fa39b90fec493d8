/*
 * Sends a "delete_link" analytics event without properties to the default analytics client; only
 * the static send method is offered.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class DeleteLinkEvent {

    private DeleteLinkEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("delete_link");
        AnalyticsClient.getDefault().send(event);
    }
}
