// Stand-in for the graph library: graph interface (implemented by the graph and by layout graphs).
package dalrarel.A.A;

public interface B {
}
