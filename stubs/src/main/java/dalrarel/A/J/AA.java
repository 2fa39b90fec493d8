// Stand-in for the graph library: node cell edit mode (puts an editor component over a node).
package dalrarel.A.J;

import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import javax.swing.JComponent;

public class AA extends mB {
    private final u editor;
    private final K values;
    private Y editingNode;
    private JComponent component;

    public AA(u editor, K values) { this.editor = editor; this.values = values; }

    public Y getEditingNode() { return editingNode; }

    /** Starts editing a node. */
    public void startEditing(Y node) {
        if (component != null) removeEditor();
        BA r = getGraph2D().f(node);
        editingNode = node;
        component = editor.getNodeCellEditorComponent(view, r, values == null ? null : values.get(node), r.isSelected());
        if (component != null) installEditor(component, r);
    }

    public boolean stopCellEditing() { cancelEditing(); return true; }

    /** Ends the edit; the edit mode that started it gets the mouse back. */
    public void cancelEditing() {
        boolean editing = component != null;
        if (editing) removeEditor();
        component = null;
        editingNode = null;
        if (editing) reactivateParent();
    }

    protected void installEditor(JComponent c, BA r) {
        view.getCanvasComponent().add(c, 0);
        c.setBounds(view.toViewCoordX(r.getX()), view.toViewCoordY(r.getY()),
                (int) (r.getWidth() * view.getZoom()), (int) (r.getHeight() * view.getZoom()));
        view.getCanvasComponent().repaint();
    }

    protected void removeEditor() {
        if (component != null) view.getCanvasComponent().remove(component);
        view.getCanvasComponent().repaint();
    }
}
