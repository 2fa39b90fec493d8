// Stand-in for the graph library: node cell renderer.
package dalrarel.A.J;

import javax.swing.JComponent;

public interface qA {
    JComponent getNodeCellRendererComponent(U view, BA realizer, Object value, boolean selected);
}
