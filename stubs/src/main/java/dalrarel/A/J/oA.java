// Stand-in for the graph library: 2D graph selection event.
package dalrarel.A.J;

import java.util.EventObject;

public class oA extends EventObject {
    private final Object subject;

    public oA(SA graph, Object subject) { super(graph); this.subject = subject; }

    /** The node or edge whose selection changed. */
    public Object D() { return subject; }

    public SA getGraph2D() { return (SA) getSource(); }
}
