// Stand-in for the graph library: model/view manager (only its view filter type is used).
package dalrarel.A.J;

public class I {
    /** Decides which nodes and edges of the model graph a view shows. */
    public interface _Q { }
}
