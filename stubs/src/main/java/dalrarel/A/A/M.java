// Stand-in for the graph library: data map, both provider and acceptor.
package dalrarel.A.A;

public interface M extends K, F {
}
