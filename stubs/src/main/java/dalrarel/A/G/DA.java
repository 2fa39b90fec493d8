// Stand-in for the graph library: label layouter stage (runs a core layouter, then places labels).
package dalrarel.A.G;

public class DA implements n {
    private n core;

    public DA() { }

    public void setCoreLayouter(n core) { this.core = core; }
    public n getCoreLayouter() { return core; }

    public boolean canLayout(RA graph) { return core == null || core.canLayout(graph); }

    public void doLayout(RA graph) { doLayoutCore(graph); }

    protected void doLayoutCore(RA graph) { if (core != null) core.doLayout(graph); }
}
