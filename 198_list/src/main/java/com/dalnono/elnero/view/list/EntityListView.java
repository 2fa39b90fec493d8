/*
 * Shows entity nodes as a table built on a NetBeans OutlineView, with the root row hidden and
 * columns for type, value, weight, incoming links and outgoing links. As the pointer moves over
 * the table, the node under it is published to the shared GraphHoverContext, and it is cleared
 * when the pointer leaves. getToolbar builds a search panel bound to the same outline and filtered
 * by EntityQuickFilter. The graph and the view callback are only stored and handed back, and the
 * lifecycle and graph-update hooks do nothing.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.ui.graph.GraphHoverContext;
import com.dalnono.elnero.ui.graph.ViewCallback;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.nodes.EntityProperties;
import com.dalnono.elnero.util.ui.outline.OutlineSearchPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.openide.explorer.view.NodePopupFactory;
import org.openide.explorer.view.OutlineView;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import dalrarel.A.A.D;

public class EntityListView extends JPanel implements ViewControlAdapter {

    private OutlineView _view;
    private D _graph;
    private ViewCallback _cb;

    /** Creates new form EntityListView */
    public EntityListView() {
        initComponents();

        _view = new OutlineView();
        // Hiding the root makes the outline show only the root's children as top-level rows.
        _view.getOutline().setRootVisible(false);
        
        // One instance is registered twice because the hover is set from mouseMoved (a
        // MouseMotionListener method) but cleared from mouseExited (a MouseListener method).
        HoverListener l = new HoverListener();
        _view.getOutline().addMouseMotionListener(l);
        _view.getOutline().addMouseListener(l);
        
        add(_view, BorderLayout.CENTER);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");

        // These properties become the table columns beside the tree column, in this order.
        _view.setProperties(new Node.Property[]{
            EntityProperties.type(),
            EntityProperties.value(),
            EntityProperties.weight(),
            EntityProperties.incomingLinks(),
            EntityProperties.outgoingLinks()
        });
        
        NodePopupFactory pf = new NodePopupFactory();
        // The quick-filter entry is turned off in the right-click menu; filtering is offered by
        // the search panel that getToolbar builds.
        pf.setShowQuickFilter(false);
        _view.setNodePopupFactory(pf);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    @Override
    public JComponent getVisualRepresentation() {
        return this;
    }

    @Override
    public JComponent getToolbar() {
        // Each call builds a new panel, search panel and EntityQuickFilter, so filter text is not
        // shared between toolbars obtained by separate calls.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        OutlineSearchPanel searchPanel = new OutlineSearchPanel();
        searchPanel.setOutline(_view.getOutline());
        searchPanel.setFilter(new EntityQuickFilter());
        panel.add(searchPanel);
        return panel;
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
    }

    @Override
    public void componentDeactivated() {
    }

    @Override
    public void setGraph(D graph) {
        _graph = graph;
    }

    @Override
    public D getGraph() {
        return _graph;
    }

    @Override
    public JComponent getViewControl() {
        return this;
    }

    @Override
    public void setViewCallback(ViewCallback cb) {
        _cb = cb;
    }

    @Override
    public ViewCallback getViewCallback() {
        return _cb;
    }

    @Override
    public void onGraphUpdated() {
    }
    
    private class HoverListener implements MouseMotionListener, MouseListener {
        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // rowAtPoint gives -1 when the point is below the last row, so node stays null and the
            // hover is cleared.
            int row = _view.getOutline().rowAtPoint(e.getPoint());
            Node node = null;
            if (row >= 0) {
                // Column 0 is the tree column; its cell value is a visualizer object, which
                // Visualizer.findNode maps back to the Node it shows.
                Object o = _view.getOutline().getValueAt(row, 0);
                if (o != null) {
                    node = Visualizer.findNode(o);
                }
            }
            GraphHoverContext.instance().setHover(node);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Without this, the last hovered node would stay set after the pointer leaves the
            // table.
            GraphHoverContext.instance().setHover(null);
        }
    }
}
