// Stand-in for the graph library: 2D graph listener (callers only register and remove it).
package dalrarel.A.J;

public interface tB {
}
