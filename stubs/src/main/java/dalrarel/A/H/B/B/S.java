// Stand-in for the graph library: provider of GraphML input handlers.
package dalrarel.A.H.B.B;

public interface S {
    void onQueryInputHandler(F event);
}
