// Stand-in for the graph library: node cell editor.
package dalrarel.A.J;

import javax.swing.JComponent;

public interface u {
    Object getCellEditorValue();
    JComponent getNodeCellEditorComponent(U view, BA realizer, Object value, boolean selected);
}
