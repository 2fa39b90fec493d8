// Stand-in for the graph library: data acceptor adapter (ignores values unless overridden).
package dalrarel.A.D;

import dalrarel.A.A.F;

public abstract class w implements F {
    public void set(Object key, Object value) { }
    public void setInt(Object key, int value) { set(key, value); }
    public void setDouble(Object key, double value) { set(key, value); }
    public void setBool(Object key, boolean value) { set(key, value); }
}
