// Stand-in for the graph library: node map.
package dalrarel.A.A;

public interface I extends M {
}
