/*
 * Sends an "export_graph" analytics event with one "export_to" property, taken from the label of
 * the ExportTo constant passed to send.
 */
package com.dalnono.elnero.ui.graph.analytics.export;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class ExportGraphEvent {

    private static final String EXPORT_TO_KEY  = "export_to";

    private ExportGraphEvent() {
    }

    public static void send(ExportTo exportTo) {
        AnalyticsEvent event = new AnalyticsEvent("export_graph", AnalyticsEvent.Property.of(EXPORT_TO_KEY, exportTo.label));
        AnalyticsClient.getDefault().send(event);
    }

     public enum ExportTo {
        EXPORT_GRAPH_TO_TABLE("export_graph_to_table"),
        EXPORT_GRAPH_AS_IMAGE("export_graph_as_image"),
        EXPORT_GRAPH_AS_XML("export_graph_as_xml"),
        GENERATE_REPORT("generate_report");

        /**
         * Value sent as the export_to property; for example, GENERATE_REPORT sends
         * "generate_report". The argument to send must be non-null.
         */
        String label;

        ExportTo(String label) {
            this.label = label;
        }
    }

}
