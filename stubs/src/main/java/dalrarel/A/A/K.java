// Stand-in for the graph library: data provider (values keyed by node, edge or other object).
package dalrarel.A.A;

public interface K {
    Object get(Object key);
    int getInt(Object key);
    double getDouble(Object key);
    boolean getBool(Object key);
}
