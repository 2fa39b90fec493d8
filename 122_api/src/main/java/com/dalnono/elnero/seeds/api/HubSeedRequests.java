/*
 * Reports a hub seed's install or uninstall to a fixed remote endpoint. Both public entry points
 * pass their own URL and XML root name to one shared sender. That sender reads the seed's name,
 * display name and hub URL into a map and sends them through a REST exchange. The caller returns
 * at once and gets no result or error back.
 */
package com.dalnono.elnero.seeds.api;

import com.dalnono.elnero.licensing.rest.C;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.util.NormalException;

import java.net.URL;
import java.util.Map;

public class HubSeedRequests {
    private static final String THREAD_NAME = "Hub Install/Uninstall";
    private static final String HUB_INSTALL_URL = "https://hub.example/elnero/hub/activate";
    private static final String HUB_INSTALL_XML_ROOT = "ElneroHubInstall";
    private static final String HUB_UNINSTALL_URL = "https://hub.example/elnero/hub/deactivate";
    private static final String HUB_UNINSTALL_XML_ROOT = "ElneroHubUninstall";
            
    /**
     * Map keys under which the seed's three values are sent; both install and uninstall use the
     * same keys.
     */
    private static final String HUB_NAME = "HubName";
    private static final String HUB_DISPLAY_NAME = "HubDisplayName";
    private static final String HUB_URL = "HubUrl";
    
    public static void sendInstalled(final HubSeedDescriptor hubItem) {
        send(HUB_INSTALL_URL, HUB_INSTALL_XML_ROOT, hubItem);
    }

    public static void sendUninstalled(final HubSeedDescriptor hubItem) {
        send(HUB_UNINSTALL_URL, HUB_UNINSTALL_XML_ROOT, hubItem);
    }

    private static void send(final String url, final String xmlRoot, final HubSeedDescriptor hubItem) {
        // The request is sent on a background thread; failures are only logged.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Map entries = C.A();
                    entries.put(HubSeedRequests.HUB_NAME, hubItem.getName());
                    entries.put(HubSeedRequests.HUB_DISPLAY_NAME, hubItem.getDisplayName());
                    // A null seed URL throws here inside run(), so the catch below logs it and no
                    // request is sent.
                    entries.put(HubSeedRequests.HUB_URL, hubItem.getHubSeedUrl().getUrl());
                    ElneroRestExchange exchange = new ElneroRestExchange(new URL(url), xmlRoot, entries);
                    exchange.setCheckNonce(false);
                    exchange.sendRequest();
                }
                catch (Exception ex) {
                    NormalException.logStackTrace(ex);
                }
            }
        };
        // Every call starts its own thread under the same name, so repeated calls can send in
        // parallel and in no guaranteed order.
        Thread thread = new Thread(runnable, THREAD_NAME);
        thread.start();
    }
    
}
