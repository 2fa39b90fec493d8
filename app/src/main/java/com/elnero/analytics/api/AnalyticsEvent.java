package com.elnero.analytics.api;

import java.util.Arrays;

/**
 * One named usage event with its properties, handed to {@link AnalyticsClient#send}.
 */
public class AnalyticsEvent {

    private final String _name;
    private final Property[] _properties;

    public AnalyticsEvent(String name, Property... properties) {
        _name = name;
        _properties = properties;
    }

    @Override
    public String toString() {
        // For example "open[graph=3]". An empty property list prints as "open[]".
        return _name + Arrays.toString(_properties);
    }

    public static class Property {

        private final String _key;
        private final Object _value;

        private Property(String key, Object value) {
            _key = key;
            _value = value;
        }

        public static Property of(String key, Object value) {
            return new Property(key, value);
        }

        @Override
        public String toString() {
            return _key + "=" + _value;
        }
    }
}
