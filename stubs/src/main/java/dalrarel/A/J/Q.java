// Stand-in for the graph library: navigation component for a view (zoom in/out, fit content, scroll).
package dalrarel.A.J;

import java.awt.FlowLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Q extends JPanel {
    private final U view;
    private double minZoom = 0.01, maxZoom = 4, scrollStep = 50;

    public Q(U view) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
        this.view = view;
        setOpaque(false);
        add(button(createZoomIcon(true), () -> zoom(1.25)));
        add(button(createZoomIcon(false), () -> zoom(0.8)));
        add(button(createFitContentIcon(), view::fitContent));
        byte[] dirs = {1, 2, 4, 8};
        for (byte d : dirs) add(button(createScrollIcon(d), () -> scroll(d)));
    }

    private JButton button(Icon icon, Runnable r) {
        JButton b = icon == null ? new JButton("?") : new JButton(icon);
        b.addActionListener(e -> r.run());
        return b;
    }

    private void zoom(double f) { view.setZoom(Math.max(minZoom, Math.min(maxZoom, view.getZoom() * f))); }

    private void scroll(byte dir) {
        java.awt.geom.Point2D p = view.getViewPoint2D();
        double s = scrollStep / view.getZoom();
        view.setViewPoint2D(p.getX() + (dir == 4 ? s : dir == 8 ? -s : 0), p.getY() + (dir == 2 ? s : dir == 1 ? -s : 0));
    }

    public void setMinZoomLevel(double z) { minZoom = z; }
    public void setMaxZoomLevel(double z) { maxZoom = z; }
    public void setScrollStepSize(double s) { scrollStep = s; }

    protected Icon createZoomIcon(boolean zoomIn) { return UIManager.getIcon(zoomIn ? "Tree.expandedIcon" : "Tree.collapsedIcon"); }
    protected Icon createFitContentIcon() { return UIManager.getIcon("FileView.computerIcon"); }
    /** Direction 1 up, 2 down, 4 right, 8 left. */
    protected Icon createScrollIcon(byte direction) { return UIManager.getIcon("Tree.leafIcon"); }
}
