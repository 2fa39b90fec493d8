// Stand-in for the graph library: hierarchic layouter (the stand-in places nodes in layers).
package dalrarel.A.G.H;

import dalrarel.A.G.Place;
import dalrarel.A.G.RA;

public class C implements dalrarel.A.G.n {
    private double firstSegment = 10;
    private byte orientation;
    private final O sequencer = new O();

    public C() { }

    public void setMinimalFirstSegmentLength(double d) { firstSegment = d; }
    public void setLayoutOrientation(byte b) { orientation = b; }
    public O getLayerSequencer() { return sequencer; }

    public boolean canLayout(RA graph) { return true; }

    /**
     * Orientation and sequencer settings are ignored here.
     */
    public void doLayout(RA graph) { Place.layers(graph, Math.max(40, firstSegment)); }
}
