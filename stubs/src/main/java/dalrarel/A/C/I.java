// Stand-in for the graph library: animation listener.
package dalrarel.A.C;

public interface I {
    void animationPerformed(J event);
}
