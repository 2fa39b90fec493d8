/*
 * Sends an "install_hub_item" analytics event for a hub seed, carrying a trigger label, the name,
 * the display name and the granted URLs. For custom seeds, each of these values except the trigger
 * is replaced by a prefix plus the hex of its String hashCode.
 */
package com.dalnono.elnero.transform.finder.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InstallHubItemEvent {
    private static final String TRIGGER_KEY = "trigger";

    /**
     * Private, because the class is only used through its static methods.
     */
    private InstallHubItemEvent() {
    }

    public static void send(Trigger trigger, HubSeedDescriptor seed) {
        String hubItemName = seed.getName();
        String hubItemDisplayName = seed.getDisplayName();
        List<String> hubItemUrl =
                seed.getGrantedHubSeedUrls().stream()
                        .filter(url -> url != null)
                        .map(HubSeedUrl::getUrl)
                        .collect(Collectors.toList());

        if (seed.isCustom()) {
            hubItemName = maskWithHash(hubItemName, "internal-hub-item");
            hubItemDisplayName = maskWithHash(hubItemDisplayName, "internal-hub-item-display");
            // URLs are masked one by one, so the masked list keeps the order of the original.
            hubItemUrl = maskList(hubItemUrl, "url");
        }
        send(trigger, hubItemName, hubItemDisplayName, hubItemUrl);
    }

    private static String maskWithHash(String plain, String prefix) {
        if (plain == null) {
            return null;
        }
        // For example, "abc".hashCode() is 96354, hex "17862", giving "url-17862" with prefix
        // "url". A negative hash yields eight hex digits.
        String hash = Integer.toHexString(plain.hashCode());
        return prefix + "-" + hash;
    }

    private static List<String> maskList(List<String> plainList, String prefix) {
        // Null entries are dropped, so the masked list can be shorter than the input.
        List<String> maskedList = new ArrayList<>(plainList.size());
        for (String plain : plainList) {
            String masked = maskWithHash(plain, prefix);
            if (masked != null) {
                maskedList.add(masked);
            }
        }
        return maskedList;
    }

    private static void send(Trigger trigger, String hubItemName, String hubItemDisplayName, List<String> hubItemUrl) {
        final AnalyticsEvent event = new AnalyticsEvent("install_hub_item",
                AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label),
                AnalyticsEvent.Property.of("hub_item_name", hubItemName),
                AnalyticsEvent.Property.of("hub_item_display_name", hubItemDisplayName),
                AnalyticsEvent.Property.of("hub_item_url", hubItemUrl)
        );
        AnalyticsClient.getDefault().send(event);
    }

    public enum Trigger {
        WIZARD("installation_wizard"),
        ELNERO_DATA_HUB("elnero_data_hub");

        /**
         * This string, not the enum name, is sent as the "trigger" property.
         */
        String label;

        Trigger(String label) {
            this.label = label;
        }
    }
}
