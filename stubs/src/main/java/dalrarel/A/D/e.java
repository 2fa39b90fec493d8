// Stand-in for the graph library: map factories.
package dalrarel.A.D;

public class e {
    /** A new hash-backed data map. */
    public static dalrarel.A.A.M A() { return new V(); }

    /** Boolean node map with a default value, backed by another node map. */
    public static class _F extends V {
        private final dalrarel.A.A.I backing;
        private boolean defaultValue;

        public _F(dalrarel.A.A.I backing, boolean defaultValue) { this.backing = backing; this.defaultValue = defaultValue; }

        /** Resets every entry to the value. */
        public void A(boolean value) { defaultValue = value; clearAll(); }

        public boolean getBool(Object key) { Object v = get(key); return v == null ? defaultValue : Boolean.TRUE.equals(v); }

        private void clearAll() { for (Object k : keys.toArray()) set(k, null); keys.clear(); }

        private final java.util.Set<Object> keys = new java.util.HashSet<>();
        public void setBool(Object key, boolean value) { keys.add(key); super.setBool(key, value); }
    }
}
