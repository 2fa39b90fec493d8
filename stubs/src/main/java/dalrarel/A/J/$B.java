// Stand-in for the graph library: a view of a 2D graph.
package dalrarel.A.J;

import java.awt.Component;

public interface $B {
    Component getComponent();
    SA getGraph2D();
    void updateView();
}
