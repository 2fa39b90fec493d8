/*
 * Shows a set of links from one graph in a filterable table, laid out like EntityListDetailView
 * with a sync button beside the filter panel above the scrolled table. Selection changes reach
 * SelectionProvider listeners once each gesture ends, and the entity selection is always empty.
 * The click listener is attached in addNotify and removed in removeNotify. It turns a double-click
 * on a row into centring the graph's current view on that link, after mapping the model link ID to
 * its view link in the default view. No popup menu is attached to this table.
 */
package com.dalnono.elnero.detailview.list;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.imgfactory.parts.LinkImageFactory;
import com.dalnono.elnero.treelist.parts.link.LinkTable;
import com.dalnono.elnero.ui.graph.SelectionProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

import dalrarel.A.A.H;
import dalrarel.A.I.M;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * Detail-view list of links; it exposes its table selection as a SelectionProvider, and a
 * double-click centres the graph view on the link.
 */
public class LinkListDetailView extends JPanel implements SelectionProvider {
    /**
     * Built once when the class loads, from the manual and transform link specs at a size of 16.
     */
    private static final Icon ICON_MANUAL = new ImageIcon(LinkImageFactory.getImage(ElneroLinkSpec.getManualSpec(), 16));
    private static final Icon ICON_TRANSFORM = new ImageIcon(LinkImageFactory.getImage(ElneroLinkSpec.getTransformSpec(), 16));

    private final LinkTable _table;
    private final ChangeSupport _selectionChangeSupport = new ChangeSupport(this);
    /**
     * Non-null only between addNotify and removeNotify, so removeNotify can detach the same
     * instance.
     */
    private MouseAdapter _clickEditListener;
    private final Color _bg;
    private final JPanel _cornerPanel;
    private final JPanel _topPanel;

    public LinkListDetailView() {
        super(new BorderLayout());
        UIDefaults uid = UIManager.getLookAndFeelDefaults();
        // The background is reused for the table, the viewport and the corner, top and filter
        // panels.
        _bg = uid.getColor("detail-view-empty-bg");
        
        // Called from the constructor, so an override runs before a subclass's own field
        // initialisers.
        _table = createLinkTable("Detail View Links");
        _table.setSelectionBackground(uid.getColor("detail-view-list-selection-bg"));
        _table.setSelectionForeground(uid.getColor("detail-view-list-selection-fg"));
        _table.setBackground(_bg);
        _table.setForeground(uid.getColor("detail-view-list-fg"));
        _table.setGridColor(uid.getColor("detail-view-list-grid-color"));
        
        JScrollPane scrollPane = new JScrollPane(_table);
        // Fills the area below the last row when the table is shorter than the scroll pane.
        scrollPane.getViewport().setBackground(_bg);
        
        add(scrollPane);

        _cornerPanel = new JPanel(new BorderLayout());
        _cornerPanel.setBackground(_bg);
        _cornerPanel.setBorder(new EmptyBorder(1, 0, 1, 0));
        // Given the same table, so the button syncs this table's selected links and enables itself
        // from that selection.
        SelectionSyncButton syncButton = new LinkSyncButton(_table);
        syncButton.setBorderPainted(false);
        syncButton.setPreferredSize(new Dimension(20, 24));
        _cornerPanel.add(syncButton);
        
        _topPanel = new JPanel(new BorderLayout());
        _topPanel.setBackground(_bg);
        _topPanel.add(_cornerPanel, BorderLayout.WEST);
        JPanel filter = _table.getFilter();
        filter.setBackground(_bg);
        filter.setBorder(new EmptyBorder(1, 1, 1, 0));
        // A null result, as in this class, leaves the filter panel unchanged.
        JComponent corner = createCornerComponent();
        if (corner != null) {
            filter.add(corner, BorderLayout.WEST);
        }
        _topPanel.add(filter);
        add(_topPanel, BorderLayout.NORTH);

        ListSelectionModel selectionModel = _table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture reaches the listeners.
                if(!e.getValueIsAdjusting()){
                    _selectionChangeSupport.fireChange();
                }
            }
        });
    }
    
    @Override
    public void addNotify() {
        super.addNotify(); 
        _table.addListeners();
        // Created anew on each attach through the overridable factory, so a subclass can replace
        // double-click handling.
        _clickEditListener = createClickEditListener();
        _table.addMouseListener(_clickEditListener);
    }

    @Override
    public void removeNotify() {
        // Detaches in the reverse order of addNotify.
        _table.removeMouseListener(_clickEditListener);
        _clickEditListener = null;
        _table.removeListeners();
        super.removeNotify(); 
    }
    
    protected LinkTable createLinkTable(String name) {
        return LinkTable.create(name);
    }

    /**
     * Shown left of the filter field; none here.
     */
    protected JComponent createCornerComponent() {
        return null;
    }

    protected MouseAdapter createClickEditListener() {
        return new ClickEditListener();
    }

    public LinkTable getTable() {
        return _table;
    }

    /**
     * Holds the button that syncs the table's selection to the graph.
     */
    public JPanel getCornerPanel() {
        return _cornerPanel;
    }

    public JPanel getFilterPanel() {
        return _table.getFilter();
    }

    public JPanel getTopPanel() {
        return _topPanel;
    }

    /**
     * Replaces the table's parts; zoomToViewEdge later reads the graph back through getGraphID on
     * the same treelist model.
     */
    public void setLinks(GraphID graphID, Set<LinkID> links){
        _table.getTreelistModel().setModelParts(graphID, links);
    }
    
    /**
     * Takes a model row, because getPartID is called on the tree model.
     */
    private void zoomToViewEdge(int modelRow) {
        try {
            GraphID graphID = _table.getTreelistModel().getGraphID();
            LinkID linkID = _table.getTreeModel().getPartID(modelRow);
            
            // The table holds model link IDs, but the graph wrapper works on the default view, so
            // the ID is mapped to its view link first.
            LinkID viewLinkID = GraphStoreViewRegistry.getDefault().getDefaultView(graphID).getModelViewMappings().getViewLink(linkID);
            
            // The wrapper, graph and edge are all looked up by the same graph ID, so they refer to
            // the graph the table was filled from.
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
            SA graph = (SA) wrapper.getGraph();
            H edgeRef = wrapper.edge(viewLinkID);
            U currentView = (U) graph.ñ();
            
            M p1 = graph.S(edgeRef);
            M p2 = graph.O(edgeRef);
            // Midpoint of the edge's absolute end points; for example, ends at (0,0) and (100,40)
            // give (50,20).
            M mp = new M((p1.A + p2.A) / 2.0, (p1.D + p2.D) / 2.0);
            // Zoom level 1.0 is always applied.
            currentView.focusView(1.0, new Point2D.Double(mp.A, mp.D), true);

        } catch (GraphStoreException ex) {
            // Every step that can fail comes before focusView, so a store failure is printed and
            // the view is left where it was.
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public Set<EntityID> getSelectedModelEntities() {
        // This view lists only links, so its entity selection is always empty.
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<LinkID> getSelectedModelLinks() {
        // Returns model link IDs from the tree model, not the view IDs that zooming maps to.
        return _table.getTreeModel().getSelectedPartIDs();
    }

    @Override
    public void addSelectionChangeListener(ChangeListener listener) {
        _selectionChangeSupport.addChangeListener(listener);
    }

    @Override
    public void removeSelectionChangeListener(ChangeListener listener) {
        _selectionChangeSupport.removeChangeListener(listener);
    }
    
    /**
     * Only presses are handled; releases and clicks fall through to MouseAdapter's empty methods.
     */
    private class ClickEditListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            int modelRow;
            int viewRow;
            Point p = e.getPoint();
            viewRow = _table.rowAtPoint(p);
            // Any column reacts to a double-click; single presses are ignored here.
            if (e.getClickCount() == 2) {
                // Converted to a model row before zooming, so sorting or filtering does not pick
                // the wrong link.
                modelRow = _table.convertRowIndexToModel(viewRow);
                zoomToViewEdge(modelRow);
            } 
        }
    }
}
