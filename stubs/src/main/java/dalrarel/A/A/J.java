// Stand-in for the graph library: edge map.
package dalrarel.A.A;

public interface J extends M {
}
