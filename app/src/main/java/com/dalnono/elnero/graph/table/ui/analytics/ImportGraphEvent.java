/*
 * Records an import of a graph by sending one "import_graph" event to the default analytics
 * client, with a single "import_from" property set to the label of the chosen source.
 */
package com.dalnono.elnero.graph.table.ui.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class ImportGraphEvent {

    private static final String IMPORT_FROM_KEY = "import_from";

    private ImportGraphEvent() {
    }

    public static void send(final ImportFrom importFrom) {
        final var event = new AnalyticsEvent("import_graph", new AnalyticsEvent.Property[]{
                AnalyticsEvent.Property.of(IMPORT_FROM_KEY, importFrom.label),
        });
        AnalyticsClient.getDefault().send(event);
    }

    public enum ImportFrom {
        THIRD_PARTY_TABLE("third_party_table"),
        MAPPINGS_TABULAR_IMPORT("mappings_tabular_import"),
        IMPORT_EXPORTED_TABLE("import_exported_table");

        /**
         * Package-private so send can read it directly; this label, not the constant name, is the
         * reported value.
         */
        String label;

        ImportFrom(final String label) {
            this.label = label;
        }
    }
}
