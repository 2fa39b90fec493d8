// Stand-in for the graph library: subclassable GraphML handler (for custom XML writers).
package dalrarel.A.H.B.C;

public class g extends dalrarel.A.H.B.A_2 {
    public g() { }
}
