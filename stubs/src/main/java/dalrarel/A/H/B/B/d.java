// Stand-in for the graph library: GraphML input handler (reads the data of one key).
package dalrarel.A.H.B.B;

public interface d {
    void parseData(B context, Object item, org.w3c.dom.Node data);
}
