package com.dalnono.elnero.serializers.compact;

import java.util.HashMap;
import java.util.Map;

/**
 * Short names for the built-in link types and link properties, as used by the JSON graph form
 * (NeoSpecialProperty ids). Names without a mapping, and null, pass through unchanged. The short
 * name "label" stands for the manual type of a manual link and for the label of other links.
 */
public class LinkNameMappings implements CompactGraphNameMappings {
    private static final String MANUAL_TYPE = "elnero.link.manual.type";
    private static final String LABEL = "elnero.link.label";

    private final Map<String, String> _propToShort = new HashMap<>();
    private final Map<String, String> _propToLong = new HashMap<>();
    private final Map<String, String> _typeToShort = new HashMap<>();
    private final Map<String, String> _typeToLong = new HashMap<>();

    public LinkNameMappings() {
        prop(LABEL, "label");
        // Second mapping to "label": putIfAbsent in prop keeps LABEL as the stored long name, and
        // linkPropNameToLongName resolves "label" by link kind anyway.
        prop(MANUAL_TYPE, "label");
        prop("elnero.link.color", "color");
        prop("elnero.link.manual.description", "description");
        prop("elnero.link.show-label", "showLabel");
        prop("elnero.link.style", "style");
        prop("elnero.link.thickness", "thickness");
        prop("elnero.link.transform.name", "transformId");
        prop("elnero.link.transform.display-name", "transformName");
        prop("elnero.link.transform.version", "transformVersion");
        prop("elnero.link.transform.run-date", "transformDate");
        type("elnero.link.manual-link", "manual");
        type("elnero.link.transform-link", "transform");
    }

    private void prop(String longName, String shortName) {
        _propToShort.put(longName, shortName);
        // putIfAbsent keeps the first long name given for a shared short name, so the order of the
        // prop calls matters.
        _propToLong.putIfAbsent(shortName, longName);
    }

    private void type(String longName, String shortName) {
        _typeToShort.put(longName, shortName);
        // Link types map one to one, so plain put is enough both ways.
        _typeToLong.put(shortName, longName);
    }

    @Override
    public String linkPropNameToShortName(String longName) {
        return _propToShort.getOrDefault(longName, longName);
    }

    @Override
    public String linkPropNameToLongName(String shortName, boolean manualLink) {
        // "label" is resolved by link kind and never through _propToLong.
        if ("label".equals(shortName)) {
            return manualLink ? MANUAL_TYPE : LABEL;
        }
        return _propToLong.getOrDefault(shortName, shortName);
    }

    @Override
    public String linkTypeNameToShortName(String longName) {
        return _typeToShort.getOrDefault(longName, longName);
    }

    @Override
    public String linkTypeNameToLongName(String shortName) {
        return _typeToLong.getOrDefault(shortName, shortName);
    }
}
