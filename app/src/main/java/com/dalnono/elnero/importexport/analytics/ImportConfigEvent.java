/*
 * Sends an analytics event named import_config through the default analytics client.
 * ConfigFileImporter calls it just before opening the import wizard.
 */
package com.dalnono.elnero.importexport.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;

public class ImportConfigEvent {

    private ImportConfigEvent() {
    }
    
    public static void send() {
        final AnalyticsEvent evt = new AnalyticsEvent("import_config");
        AnalyticsClient.getDefault().send(evt);
    }
    
}
