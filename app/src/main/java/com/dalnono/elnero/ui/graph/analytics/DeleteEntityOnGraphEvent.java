/*
 * Reports an entity being removed from a graph by sending a property-less "delete_entity_on_graph"
 * event through the default analytics client.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class DeleteEntityOnGraphEvent {

    private DeleteEntityOnGraphEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("delete_entity_on_graph");
        AnalyticsClient.getDefault().send(event);
    }
}
