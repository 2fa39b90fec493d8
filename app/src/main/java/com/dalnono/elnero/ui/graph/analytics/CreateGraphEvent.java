/*
 * Sends a "create_graph" analytics event with one "trigger" property, whose value is the label of
 * the Trigger constant passed to send.
 */
package com.dalnono.elnero.ui.graph.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class CreateGraphEvent {

    private static final String TRIGGER_KEY = "trigger";
    private CreateGraphEvent() {}

    /**
     * The trigger must be non-null, because its label field is read directly.
     */
    public static void send(Trigger trigger) {
        AnalyticsEvent event = new AnalyticsEvent("create_graph", AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label));
        AnalyticsClient.getDefault().send(event);
    }

    public enum Trigger {
        WIZARD("installation_wizard"),
        START_MENU("start_menu"),
        INVESTIGATE_TAB("investigate_tab"),
        TITLE_BAR("title_bar"),
        HOTKEY("hotkey");

        /**
         * Value sent as the trigger property; for example, START_MENU sends "start_menu".
         */
        String label;

        Trigger(String label) {
            this.label = label;
        }
    }
}
