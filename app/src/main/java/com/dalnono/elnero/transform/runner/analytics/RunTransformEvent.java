/*
 * Reports each transform run as one "run_transform" analytics event, so running several transforms
 * together sends one event per transform. The public entry points first work out a trigger, either
 * from a UI component name or fixed to the run-all-set trigger. For each transform, the first hub
 * seed registered for it supplies a hub item name and its granted URLs. When that seed is custom,
 * the transform name, the item name and the URLs are replaced by prefixed hex hash codes before
 * the event goes to the default analytics client.
 */
package com.dalnono.elnero.transform.runner.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class RunTransformEvent {

    private static final String TRIGGER_KEY = "trigger";

    public enum Trigger {
        TRANSFORM_CONTEXT_MENU("transform_context_menu"),
        RUN_VIEW("run_view"),
        RUN_ALL_TRANSFORM_SET("run_all_transform_set");

        /**
         * Text sent as the "trigger" property of the event, not the enum constant's name.
         */
        String label;

        Trigger(String label) {
            this.label = label;
        }
    }

    private RunTransformEvent() {
    }

    public static void send(TransformDefinition transform, String rootComponent) {
        Trigger trigger = getTriggerForComponent(rootComponent);
        send(transform, trigger);
    }

    public static void send(Collection<TransformDefinition> transforms, String rootComponent) {
        Trigger trigger = getTriggerForComponent(rootComponent);
        for (TransformDefinition transform : transforms) {
            send(transform, trigger);
        }
    }

    public static void sendAsSet(Collection<TransformDefinition> transforms) {
        Trigger trigger = Trigger.RUN_ALL_TRANSFORM_SET;
        for (TransformDefinition transform : transforms) {
            send(transform, trigger);
        }
    }


    // HELPERS

    private static Trigger getTriggerForComponent(String rootComponent) {
        // Only "context-menu" and "run-view" are recognised; any other name, including null, gives
        // a null trigger, and the event then carries a null trigger property.
        Trigger trigger = null;

        if ("context-menu".equals(rootComponent)) {
            trigger = Trigger.TRANSFORM_CONTEXT_MENU;
        } else if ("run-view".equals(rootComponent)) {
            trigger = Trigger.RUN_VIEW;
        }

        return trigger;
    }

    private static void send(TransformDefinition transform, Trigger trigger) {
        String transformName = transform.getName();

        HubSeedDescriptor hubSeed = null;
        // Only the first hub seed is reported; with none, both hub item name and hub item URL are
        // sent as null.
        List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(transform);
        if (!hubSeeds.isEmpty()) {
            hubSeed = hubSeeds.get(0);
        }

        if (hubSeed == null) {
            send(transformName, trigger, null, null);
        } else {
            String hubItemName = hubSeed.getName();
            // Null URL entries are dropped before each remaining entry is turned into its URL
            // string, so the list can be shorter than the granted list.
            List<String> hubItemUrl = hubSeed.getGrantedHubSeedUrls().stream().filter(url -> url != null).map(url -> url.getUrl()).collect(Collectors.toList());

            // when its custom, it might contain sensitive information, mask everything.
            if (hubSeed.isCustom()) {
                // The transform name is masked too, because for a custom seed the transform name
                // itself may reveal the same details as the hub item.
                transformName = maskWithHash(transformName, "internal-transform");
                hubItemName = maskWithHash(hubItemName, "internal-hub-item");
                hubItemUrl = maskList(hubItemUrl, "url");
            }
            send(transformName, trigger, hubItemName, hubItemUrl);
        }
    }

    private static void send(String transformName, Trigger trigger, String hubItemName, List<String> hubItemUrl) {
        AnalyticsEvent event = new AnalyticsEvent("run_transform",
                AnalyticsEvent.Property.of("transform_name", transformName),
                AnalyticsEvent.Property.of(TRIGGER_KEY, trigger == null ? null : trigger.label),
                AnalyticsEvent.Property.of("hub_item_name", hubItemName),
                AnalyticsEvent.Property.of("hub_item_url", hubItemUrl)
        );

        AnalyticsClient.getDefault().send(event);
    }

    private static String maskWithHash(String plain, String prefix) {
        // Example: "abc".hashCode() is 96354, which is 0x17862, so the prefix "internal-transform"
        // gives "internal-transform-17862"; a negative hash code gives eight hex digits. Equal
        // inputs always give equal masked values, so events for the same custom item can still be
        // matched.
        String hash = Integer.toHexString(plain.hashCode());

        return prefix + "-" + hash;
    }

    private static List<String> maskList(List<String> plainList, String prefix) {
        // Keeps order and size: one masked entry per input, all sharing the same prefix.
        List<String> maskedList = new ArrayList<>(plainList.size());

        for (String plain : plainList) {
            String masked = maskWithHash(plain, prefix);

            maskedList.add(masked);
        }

        return maskedList;
    }
}
