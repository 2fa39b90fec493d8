// Stand-in for the graph library: graph listener.
package dalrarel.A.A;

public interface __ {
    void onGraphEvent(C event);
}
