// Stand-in for the graph library: layouter wrapper that runs a core layouter.
package dalrarel.A.G;

public class U implements n {
    private n core;

    public U() { }

    public void setCoreLayouter(n core) { this.core = core; }
    public n getCoreLayouter() { return core; }

    public boolean canLayout(RA graph) { return core == null || core.canLayout(graph); }

    public void doLayout(RA graph) { if (core != null) core.doLayout(graph); }
}
