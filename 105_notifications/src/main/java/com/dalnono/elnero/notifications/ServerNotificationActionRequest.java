package com.dalnono.elnero.notifications;

import com.dalnono.elnero.licensing.rest.C;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.util.NormalException;

import java.net.URL;
import java.util.Map;

/**
 * Sends server notification action request to the server
 */
public class ServerNotificationActionRequest {
    
    private static final String NOTIFICATION_ACTION_XML_ROOT = "ElneroNoticeActionRequest";
    
    private static final String BUTTON_ID_ENTRY = "Button";

    /**
     * Send button id to be processed by server notification
     * @param buttonId Button id
     * @param url Server notification url
     */
    public void send(final String buttonId, final URL url) {
        // Failures are logged and swallowed, so a lost click never reaches the caller.
        try {
            final Map entries = C.A();
            // The button id goes under the key "Button" in the request map, which is sent under
            // the root element below.
            entries.put(BUTTON_ID_ENTRY, buttonId);
            final ElneroRestExchange exchange = new ElneroRestExchange(url, ServerNotificationActionRequest.NOTIFICATION_ACTION_XML_ROOT, entries);
            exchange.sendRequest();
        } catch (final Exception ex) {
            NormalException.logStackTrace(ex);
        }
    }
}
