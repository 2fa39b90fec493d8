// Stand-in for the graph library: popup mode (shows context menus on right click).
package dalrarel.A.J;

import dalrarel.A.A.Y;
import javax.swing.JPopupMenu;

public class l extends mB {
    /** Popup type meaning "no popup". */
    private static final int NONE = 5;
    private boolean selectSubject = true, singleNodeSelection;

    public l() { }

    public void setSelectSubject(boolean b) { selectSubject = b; }
    public void setSingleNodeSelectionModeEnabled(boolean b) { singleNodeSelection = b; }

    public void mousePressedRight(double x, double y) {
        MC hit = getHitInfo(x, y);
        if (getPopupType(hit, x, y) == NONE) return;
        SA g = getGraph2D();
        Y node = hit.V();
        JPopupMenu menu;
        if (node != null) {
            if (selectSubject && !g.g(node)) { g.õ(); g.A(node, true); g.ć(); }
            boolean several = !singleNodeSelection && g.g(node) && g.Ĉ().size() > 1;
            menu = several ? getSelectionPopup(x, y) : getNodePopup(node);
        } else menu = getPaperPopup(x, y);
        if (menu != null && lastPressEvent != null) menu.show(view.getCanvasComponent(), lastPressEvent.getX(), lastPressEvent.getY());
    }

    public void mouseReleasedRight(double x, double y) { reactivateParent(); }

    /** Popup type of a hit; 5 means no popup. */
    protected int getPopupType(MC info, double x, double y) { return shouldPopup(info, x, y) ? 0 : NONE; }

    protected boolean shouldPopup(MC info, double x, double y) { return true; }

    public JPopupMenu getNodePopup(Y node) { return null; }

    public JPopupMenu getSelectionPopup(double x, double y) { return null; }

    public JPopupMenu getPaperPopup(double x, double y) { return null; }
}
