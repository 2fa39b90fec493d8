package com.dalnono.elnero.pws.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * The registry of the public web services that discovered transforms name as their
 * authenticator, by service name.
 */
public abstract class PublicWebServices {
    private static PublicWebServices _default;

    /**
     * Synchronized, so the lookup runs once. The first result is kept for the life of the process.
     */
    public static synchronized PublicWebServices getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(PublicWebServices.class);
            if (_default == null) {
                // Without a registered implementation, an in-memory registry is used.
                _default = new MemoryPublicWebServices();
            }
        }
        return _default;
    }

    public abstract PublicWebService get(String name);

    /**
     * Puts the service of the given type under its name, in place of any earlier one; false when
     * the one held is already a copy of it, so nothing changed.
     */
    public abstract boolean replace(String type, String name, PublicWebService service);

    private static class MemoryPublicWebServices extends PublicWebServices {
        /**
         * Insertion order is kept, and replacing an existing name keeps its place.
         */
        private final Map<String, PublicWebService> _services = new LinkedHashMap<>();

        @Override
        public synchronized PublicWebService get(String name) {
            return _services.get(name);
        }

        @Override
        public synchronized boolean replace(String type, String name, PublicWebService service) {
            PublicWebService old = _services.get(name);
            // A copy of the held service leaves the old instance in place.
            if (old != null && service.isCopyOf(old)) {
                return false;
            }
            _services.put(name, service);
            return true;
        }
    }
}
