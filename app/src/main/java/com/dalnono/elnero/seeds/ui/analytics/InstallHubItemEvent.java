/*
 * Reports a hub item installation to the default analytics client as an install_hub_item event
 * carrying the trigger label, the item name and its granted URLs. The public send first gathers
 * the URL strings, skipping null entries. For custom seeds it then replaces the name and each URL
 * with a prefixed hex hash of the plain text. Only after that does the private send build and
 * dispatch the event.
 */
package com.dalnono.elnero.seeds.ui.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InstallHubItemEvent {
    private static final String TRIGGER_KEY = "trigger";

    public enum Trigger {
        WIZARD("installation_wizard"),
        ELNERO_DATA_HUB("elnero_data_hub");

        String label;

        Trigger(String label) {
            this.label = label;
        }
    }

    private InstallHubItemEvent() {
    }

    /**
     * For a custom seed named "abc", the name sent becomes "internal-hub-item-17862", because
     * "abc".hashCode() is 96354, which is 17862 in hex.
     */
    public static void send(Trigger trigger, HubSeedDescriptor seed) {
        String hubItemName = seed.getName();
        List<String> hubItemUrl = seed.getGrantedHubSeedUrls().stream()
                .filter(url -> url != null)
                .map(url -> url.getUrl())
                .collect(Collectors.toList());
        if(seed.isCustom()) {
            hubItemName = maskWithHash(hubItemName, "internal-hub-item");
            hubItemUrl = maskList(hubItemUrl, "url");
        }

        send(trigger, hubItemName, hubItemUrl);
    }

    private static String maskWithHash(String plain, String prefix) {
        // toHexString treats a negative hash code as unsigned, so such codes give eight hex
        // digits. Equal strings always give the same mask.
        String hash = Integer.toHexString(plain.hashCode());
        return prefix + "-" + hash;
    }

    private static List<String> maskList(List<String> plainList, String prefix) {
        List<String> maskedList = new ArrayList<>(plainList.size());
        for(String plain : plainList) {
            String masked = maskWithHash(plain, prefix);
            maskedList.add(masked);
        }
        return maskedList;
    }

    private static void send(Trigger trigger, String hubItemName, List<String> hubItemUrl) {
        AnalyticsEvent event = new AnalyticsEvent("install_hub_item",
            AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label),
            AnalyticsEvent.Property.of("hub_item_name", hubItemName),
            AnalyticsEvent.Property.of("hub_item_url", hubItemUrl)
        );
        AnalyticsClient.getDefault().send(event);
    }
}
