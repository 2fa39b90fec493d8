// Stand-in for the graph library: group layouter (the stand-in places all nodes on a grid).
package dalrarel.A.G.D;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;

public class B implements dalrarel.A.G.n {
    private final dalrarel.A.G.t model;

    public B(dalrarel.A.G.t model) { this.model = model; }

    public boolean canLayout(RA graph) { return true; }

    public void doLayout(RA graph) { Place.grid(graph, 40); }
}
