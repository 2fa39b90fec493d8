// Stand-in for the graph library: 2D graph selection listener.
package dalrarel.A.J;

public interface __ {
    void onGraph2DSelectionEvent(oA event);
}
