// Stand-in for the graph library: the view's standard actions and key bindings.
package dalrarel.A.J;

import dalrarel.A.A.E;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class GC {
    /** Delete selection. */
    public static final Object E = "DELETE_SELECTION";
    /** Edit label. */
    public static final Object K = "EDIT_LABEL";

    private final U view;

    public GC(U view) { this.view = view; }

    /** The action map with the standard actions. */
    public ActionMap q() {
        ActionMap m = new ActionMap();
        m.put(E, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                SA g = view.getGraph2D();
                g.Ì();
                for (E c = g.Ĉ(); c.ok(); c.next()) g.B(c.B());
                for (dalrarel.A.A.Z c = g.ā(); c.ok(); c.next()) g.H(c.D());
                g.£();
                g.ć();
            }
        });
        return m;
    }

    /** Key bindings for the actions of the map. */
    public InputMap A(ActionMap actions) {
        InputMap in = new InputMap();
        if (actions.get(E) != null) in.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), E);
        return in;
    }

    /** Action that edits the label of the selected node. */
    public static class _K extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            U view = e.getSource() instanceof U ? (U) e.getSource() : null;
            if (view == null) return;
            E sel = view.getGraph2D().Ĉ();
            if (!sel.ok()) return;
            gB label = view.getGraph2D().f(sel.B()).getLabel();
            openLabelEditor(view, label, null, true);
        }

        protected void openLabelEditor(U view, X label, PropertyChangeListener listener, boolean animate) {
            dalrarel.A.I.M p = label.getTextLocation();
            view.openLabelEditor(label, p.A, p.D, listener);
        }
    }
}
