// Stand-in for the graph library: data acceptor (stores values keyed by node, edge or other object).
package dalrarel.A.A;

public interface F {
    void set(Object key, Object value);
    void setInt(Object key, int value);
    void setDouble(Object key, double value);
    void setBool(Object key, boolean value);
}
