// Stand-in for the graph library: GraphML error raised when a serializer cannot create an instance while reading.
package dalrarel.A.H.B.B;

public class e extends Z {
    public e(String message) { super(message); }

    public e(String message, Throwable cause) { super(message, cause); }
}
