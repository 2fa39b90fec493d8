/*
 * Sends a search_hub_item event with no properties to the default analytics client, so no search
 * text is reported.
 */
package com.dalnono.elnero.seeds.ui.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class SearchHubItemEvent {

    private SearchHubItemEvent() {}

    public static void send() {
        AnalyticsEvent event = new AnalyticsEvent("search_hub_item");
        AnalyticsClient.getDefault().send(event);
    }
}
