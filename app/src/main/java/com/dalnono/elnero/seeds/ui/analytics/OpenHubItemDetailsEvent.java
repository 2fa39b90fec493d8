/*
 * Sends an open_hub_item_details event to the default analytics client, with the given name as its
 * only property and passed without masking.
 */
package com.dalnono.elnero.seeds.ui.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class OpenHubItemDetailsEvent {
    private OpenHubItemDetailsEvent() {}

    public static void send(String hubItemName) {
        AnalyticsEvent event = new AnalyticsEvent("open_hub_item_details",
            AnalyticsEvent.Property.of("hub_item_name", hubItemName)
        );
        AnalyticsClient.getDefault().send(event);
    }
}
