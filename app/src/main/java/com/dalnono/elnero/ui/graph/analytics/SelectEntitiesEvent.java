/*
 * Sends a "select_entities" analytics event whose "number_of_entities" property holds the int
 * passed to send, forwarded without any range check.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class SelectEntitiesEvent {

    private SelectEntitiesEvent() {}

    public static void send(int numberOfEntities) {
        AnalyticsEvent event = new AnalyticsEvent("select_entities", AnalyticsEvent.Property.of("number_of_entities", numberOfEntities));
        AnalyticsClient.getDefault().send(event);
    }
}
