/*
 * Reports an entity being added to a graph by sending a property-less "add_entity_on_graph" event
 * through the default analytics client.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class AddEntityOnGraphEvent {

    private AddEntityOnGraphEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("add_entity_on_graph");
        AnalyticsClient.getDefault().send(event);
    }
}
