// Stand-in for the graph library: data provider adapter (answers null/0/false unless overridden).
package dalrarel.A.D;

import dalrarel.A.A.K;

public abstract class D implements K {
    public Object get(Object key) { return null; }
    public int getInt(Object key) { return 0; }
    public double getDouble(Object key) { return 0; }
    public boolean getBool(Object key) { return false; }
}
