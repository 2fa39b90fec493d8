/*
 * Sends an "open_graph" analytics event with a "trigger" property set to the label of the given
 * Trigger constant.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class OpenGraphEvent {

    private static final String TRIGGER_KEY = "trigger";
    private OpenGraphEvent() {}

    public static void send(Trigger trigger) {
        AnalyticsEvent event = new AnalyticsEvent("open_graph", AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label));
        AnalyticsClient.getDefault().send(event);
    }

    public enum Trigger {
        START_MENU("start_menu"),
        TITLE_BAR("title_bar");

        /**
         * Value sent as the trigger property; for example, TITLE_BAR sends "title_bar". The
         * trigger passed to send must be non-null.
         */
        String label;

        Trigger(String label) {
            this.label = label;
        }
    }
}
