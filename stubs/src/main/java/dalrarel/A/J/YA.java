// Stand-in for the graph library: overview component (a small view of another view's graph).
package dalrarel.A.J;

public class YA extends U {
    private final U main;

    public YA(U main) {
        super(main.getGraph2D());
        this.main = main;
    }

    public void addNotify() { super.addNotify(); fitContent(); }
    public void removeNotify() { super.removeNotify(); }
    public void updateView() { fitContent(); super.updateView(); }
}
