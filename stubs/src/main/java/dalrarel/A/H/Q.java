// Stand-in for the graph library: GraphML I/O handler for graphs and 2D graphs.
package dalrarel.A.H;

import dalrarel.A.H.B.A_2;
import dalrarel.A.H.B.C.g;
import dalrarel.A.J.SA;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Q {
    private A_2 handler;
    private final List<Object> serializers = new ArrayList<>();

    public Q() { }

    protected g createGraphMLHandler() { return new g(); }

    public A_2 getGraphMLHandler() { if (handler == null) handler = createGraphMLHandler(); return handler; }
    public A_2 T() { return getGraphMLHandler(); }

    /** Adds a realizer serializer (the stand-in keeps realizer bounds and bends itself). */
    public void A(Object serializer) { serializers.add(serializer); }
    public void addNodeRealizerSerializer(Object serializer) { serializers.add(serializer); }
    public void addEdgeRealizerSerializer(Object serializer) { serializers.add(serializer); }

    public void write(dalrarel.A.A.D graph, OutputStream out) throws IOException {
        getGraphMLHandler().write(graph, out);
    }

    public void read(dalrarel.A.A.D graph, InputStream in) throws IOException {
        graph.ã();
        try { getGraphMLHandler().read(graph, in); } finally { graph.Ð(); }
    }

    /** Reads GraphML into a 2D graph. */
    public void A(SA graph, InputStream in) throws IOException { read(graph, in); }
}
