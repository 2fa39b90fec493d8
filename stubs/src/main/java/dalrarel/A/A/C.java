// Stand-in for the graph library: graph event.
package dalrarel.A.A;

/**
 * Type codes: 0 node created, 1 edge created, 2/3 before/after node removal, 4/5 before/after edge
 * removal, 6/7 node/edge reinserted, 8/9 before/after edge change, 10/11 subgraph inserted/removed,
 * 12/13 pre/post event bracket.
 */
public class C {
    private final Object graph;
    private final byte type;
    private final Object data;

    public C(Object graph, byte type, Object data) {
        this.graph = graph;
        this.type = type;
        this.data = data;
    }

    /** Event type code. */
    public byte C() { return type; }

    /** The node or edge the event is about. */
    public Object A() { return data; }

    /** The graph that fired the event. */
    public Object B() { return graph; }

    public String toString() { return "GraphEvent[" + type + ", " + data + "]"; }
}
