// Stand-in for the graph library: tooltip mode (shows the hit object's tooltip text).
package dalrarel.A.J;

public class gA extends mB {
    public gA() { }

    public void mouseMoved(double x, double y) {
        if (view == null) return;
        view.getCanvasComponent().setToolTipText(getToolTipText(x, y));
    }

    protected String getToolTipText(double x, double y) { return null; }
}
