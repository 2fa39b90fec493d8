// Stand-in for the graph library: layout morpher (applies a computed layout to the view).
package dalrarel.A.J;

public class QA {
    private boolean keepZoom, smooth;

    public QA() { }

    public void setKeepZoomFactor(boolean b) { keepZoom = b; }
    public void setSmoothViewTransform(boolean b) { smooth = b; }

    /** Computes the frame at time t in [0,1]; the stand-in applies the result at once. */
    protected void calcFrame(double t) { }
}
