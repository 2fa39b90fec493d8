/*
 * Tells the hub server that a seed was installed or uninstalled, sending its name, display name
 * and URL together with the default licence entries and access token. Each report runs on its own
 * new thread, so the caller never waits and never sees a failure.
 */
package com.dalnono.elnero.seeds.api;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.rest.LicenseRestEntries;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;

import java.net.URL;
import java.util.Map;

public class HubSeedRequests {
    private static final String THREAD_NAME = "Hub Install/Uninstall";
    
    /**
     * Resolved once at class load, so later changes to the current ElneroUrl are not seen here.
     */
    private static final String HUB_INSTALL_URL = ElneroUrl.getCurrent().getHubInstall();
    private static final String HUB_INSTALL_XML_ROOT = "ElneroHubInstall";
    private static final String HUB_UNINSTALL_URL = ElneroUrl.getCurrent().getHubUninstall();
    private static final String HUB_UNINSTALL_XML_ROOT = "ElneroHubUninstall";
    private static final String HUB_NAME = "HubName";
    private static final String HUB_DISPLAY_NAME = "HubDisplayName";
    private static final String HUB_URL = "HubUrl";

    public static void sendInstalled(final HubSeedDescriptor hubItem){
        send(HUB_INSTALL_URL, HUB_INSTALL_XML_ROOT, hubItem);
    }

    public static void sendUninstalled(final HubSeedDescriptor hubItem){
        send(HUB_UNINSTALL_URL, HUB_UNINSTALL_XML_ROOT, hubItem);
    }

    /**
     * Because each report runs on a separate thread, reports have no set order, so an install and
     * a quick uninstall of the same seed may reach the server in either order.
     */
    private static void send(final String url, final String xmlRoot, final HubSeedDescriptor hubItem){
        Runnable runnable = ()->{
            try {
                Map<String, String> params = LicenseRestEntries.createDefaultEntries();
                params.put(HUB_NAME, hubItem.getName());
                params.put(HUB_DISPLAY_NAME, hubItem.getDisplayName());
                // A seed with no Url throws here; like any other failure it is only logged, and no
                // request is sent.
                params.put(HUB_URL, hubItem.getHubSeedUrl().getUrl());

                String accessToken = LicenseManager.getInstance().getAccessToken();
                ElneroRestExchange request = new ElneroRestExchange(new URL(url), xmlRoot, params, accessToken);
                request.setCheckNonce(false);
                request.sendRequest();

            } catch (Exception ex) {
                // Errors are logged and dropped; the request is not retried.
                NormalException.logStackTrace(ex);
            }
        };

        Thread thread = new Thread(runnable, THREAD_NAME);
        thread.start();
    }
}
