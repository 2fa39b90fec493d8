/*
 * Posts a button press back to the server. It takes the default licensing entries, adds the button
 * id under "Button", and sends them with the current access token under the XML root
 * ElneroNoticeActionRequest. Failures of any step are logged and swallowed, so callers see no
 * exception.
 */
package com.dalnono.elnero.notifications;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.rest.LicenseRestEntries;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.util.NormalException;

import java.net.URL;
import java.util.Map;

public class ServerNotificationActionRequest {
    private static final String NOTIFICATION_ACTION_XML_ROOT = "ElneroNoticeActionRequest";
    private static final String BUTTON_ID_ENTRY = "Button";

    public void send(String id, URL url) {
        try {
            Map<String, String> entries = LicenseRestEntries.createDefaultEntries();
            // The Button entry is added to the map returned by createDefaultEntries(), alongside whatever that map
            // already holds.
            entries.put(BUTTON_ID_ENTRY, id);

            // The token is read at send time and passed on as held by the license manager, null
            // included.
            String accessToken = LicenseManager.getInstance().getAccessToken();
            ElneroRestExchange exchange = new ElneroRestExchange(url, NOTIFICATION_ACTION_XML_ROOT, entries, accessToken);
            exchange.sendRequest();
        } catch (Exception ex) {
            NormalException.logStackTrace(ex);
        }

    }

}
