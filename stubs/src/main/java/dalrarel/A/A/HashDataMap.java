// Stand-in for the graph library: hash-based node/edge/data map behind the graph's map factories.
package dalrarel.A.A;

import java.util.HashMap;
import java.util.Map;

class HashDataMap implements I, J {
    private final Map<Object, Object> values = new HashMap<>();

    public Object get(Object key) { return values.get(key); }
    public int getInt(Object key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).intValue() : 0; }
    public double getDouble(Object key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).doubleValue() : 0; }
    public boolean getBool(Object key) { return Boolean.TRUE.equals(values.get(key)); }
    public void set(Object key, Object value) { values.put(key, value); }
    public void setInt(Object key, int value) { values.put(key, value); }
    public void setDouble(Object key, double value) { values.put(key, value); }
    public void setBool(Object key, boolean value) { values.put(key, value); }
}
