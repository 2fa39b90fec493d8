/*
 * Shows a set of entities from one graph in a filterable table and reports the table's entity
 * selection to SelectionProvider listeners. The constructor builds the layout once: the scrolled
 * table in the centre and, above it, a panel with a sync button beside the filter panel, all
 * sharing one look-and-feel background colour. The table's own listeners and the click listener
 * are attached in addNotify and removed in removeNotify, while the popup listener and the
 * selection listener stay for the panel's lifetime. Mouse presses are converted from view to model
 * coordinates and routed by column to zoom, inspect, bookmark or pin actions. These actions read
 * the graph ID and part IDs back from the table's models and apply bookmark and pin changes
 * through GraphTransactionHelper.
 */
package com.dalnono.elnero.detailview.list;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.detailview.inspect.InspectorRegistry;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.ui.graph.SelectionProvider;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.view2d.OutlinePopupAdapterFactory;
import com.dalnono.elnero.ui.graph.view2d.PartHoverEntityTable;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Set;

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

import org.openide.awt.MouseUtils;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

/**
 * Detail-view list of entities whose table selection is exposed as a SelectionProvider; clicks on
 * particular columns zoom, inspect, bookmark or pin.
 */
public class EntityListDetailView extends JPanel implements SelectionProvider {
    /**
     * Every click handler reads both the graph ID and the part IDs from this table's models.
     */
    private final EntityTable _table;
    /**
     * Listeners registered through addSelectionChangeListener are notified from here, with this
     * view as the event source.
     */
    private final ChangeSupport _selectionChangeSupport = new ChangeSupport(this);
    /**
     * Non-null only between addNotify and removeNotify, and kept in a field so that removeNotify
     * can detach the same instance it added.
     */
    private MouseAdapter _clickEditListener;
    /**
     * One colour is reused for the table, the viewport and the corner, top and filter panels, so
     * empty areas match the table.
     */
    private final Color _bg;
    private final JPanel _cornerPanel;
    private final JPanel _topPanel;
    
    public EntityListDetailView() {
        super(new BorderLayout());
        UIDefaults uid = UIManager.getLookAndFeelDefaults();
        _bg = uid.getColor("detail-view-empty-bg");
        
        // Called from the constructor, so an override runs before a subclass's own field
        // initialisers and must not depend on them.
        _table = createEntityTable("Detail View Entities", false, new String[] {"global"});
        _table.setSelectionBackground(uid.getColor("detail-view-list-selection-bg"));
        _table.setSelectionForeground(uid.getColor("detail-view-list-selection-fg"));
        _table.setBackground(_bg);
        _table.setForeground(uid.getColor("detail-view-list-fg"));
        _table.setGridColor(uid.getColor("detail-view-list-grid-color"));
        
        JScrollPane scrollPane = new JScrollPane(_table);
        // The viewport colour fills the area below the last row when the table is shorter than the
        // scroll pane.
        scrollPane.getViewport().setBackground(_bg);
        
        add(scrollPane);
        
        _cornerPanel = new JPanel(new BorderLayout());
        _cornerPanel.setBackground(_bg);
        _cornerPanel.setBorder(new EmptyBorder(1, 0, 1, 0));
        // The button is given the same table, so it syncs this table's selected rows and enables
        // itself from this table's selection.
        SelectionSyncButton syncButton = new EntitySyncButton(_table);
        syncButton.setBorderPainted(false);
        syncButton.setPreferredSize(new Dimension(20, 24));
        _cornerPanel.add(syncButton);
        
        _topPanel = new JPanel(new BorderLayout());
        _topPanel.setBackground(_bg);
        _topPanel.add(_cornerPanel, BorderLayout.WEST);
        // The filter panel belongs to the table, so getFilterPanel returns this same panel once it
        // has been restyled here.
        JPanel filter = _table.getFilter();
        filter.setBackground(_bg);
        filter.setBorder(new EmptyBorder(1, 1, 1, 0));
        // Also called from the constructor; a null result, as in this class, leaves the filter
        // panel unchanged.
        JComponent corner = createCornerComponent();
        if (corner != null) {
            filter.add(corner, BorderLayout.WEST);
        }
        _topPanel.add(filter);
        add(_topPanel, BorderLayout.NORTH);
        
        // The popup listener is added once here and never removed, unlike the click listener,
        // which follows addNotify and removeNotify.
        OutlinePopupAdapterFactory popupFactory = OutlinePopupAdapterFactory.getDefault();
        if (popupFactory != null) {
            MouseUtils.PopupMouseAdapter popupListener = popupFactory.create(_table);
            _table.addMouseListener(popupListener);
        }

        ListSelectionModel selectionModel = _table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Fires once per finished selection gesture rather than for every intermediate
                // step of a drag.
                if(!e.getValueIsAdjusting()){
                    _selectionChangeSupport.fireChange();
                }
            }
        });
    }
    
    /**
     * Table and click listeners exist only while the view is displayed; removeNotify detaches them
     * in reverse order.
     */
    @Override
    public void addNotify() {
        super.addNotify(); 
        _table.addListeners();
        // A fresh listener is created on each attach through the overridable factory, so a
        // subclass can replace click handling.
        _clickEditListener = createClickEditListener();
        _table.addMouseListener(_clickEditListener);
    }

    @Override
    public void removeNotify() {
        _table.removeMouseListener(_clickEditListener);
        // Dropped so that the detached listener is no longer referenced by this view.
        _clickEditListener = null;
        _table.removeListeners();
        super.removeNotify(); 
    }
    
    /**
     * The small flag and the hover context IDs are passed unchanged to PartHoverEntityTable.
     */
    protected EntityTable createEntityTable(String name, boolean small, String... hoverContextIDs) {
        return new PartHoverEntityTable(name, small, hoverContextIDs);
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

    public EntityTable getTable() {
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

    public void setEntities(GraphID graphID, Set<EntityID> entities){
        // Replaces the parts shown in the table; the click handlers later read the graph back
        // through getGraphID on the same treelist model.
        _table.getTreelistModel().setModelParts(graphID, entities);
    }
    
    /**
     * Takes a model row, because getPartID is called on the tree model rather than through the
     * view.
     */
    private int getBookmark(int row) {
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = _table.getTreeModel().getPartID(row);
        
        return GraphStoreHelper.getEntity(graphID, entityID).getBookmark();
    }
    
    /**
     * All affected rows receive the bookmark that follows the clicked row's bookmark, so a mixed
     * selection ends up uniform.
     */
    protected void changeBookmark(int row, int[] rows) {
        int curBookmark = getBookmark(row);
        // Collected into a set, so the affected rows become distinct entity IDs.
        Set<EntityID> entities = _table.getTreeModel().getPartIDs(rows);
        GraphID graphID = _table.getTreelistModel().getGraphID();
        
        BookmarkFactory bf = BookmarkFactory.getDefault();
        // getNext advances from the clicked row's bookmark only; the other rows' current bookmarks
        // are never read.
        GraphTransactionHelper.doChangeBookmark(graphID, GraphStoreHelper.getElneroEntities(graphID, entities), bf.getNext(curBookmark));
    }
    
    /**
     * Returns false when the store cannot be read, so a failed lookup makes changePin pin the
     * rows.
     */
    private boolean getPinned(int row) {
        boolean pinned = false;
        
        try{
            GraphID graphID = _table.getTreelistModel().getGraphID();
            EntityID entityID = _table.getTreeModel().getPartID(row);

            // Reads the pinned flag for this one entity from the store's structure reader; the
            // other affected rows are not consulted.
            pinned = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader().getPinned(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } 
        
        return pinned;
    }
    
    /**
     * The pin change runs inside a store update; endUpdate runs in finally so an exception does
     * not leave the update open.
     */
    protected void changePin(int row, int[] rows) {
        // Stays null if the store lookup throws, so finally skips endUpdate when no store was
        // obtained.
        GraphStore gs = null;
        
        try{
            boolean pinned = getPinned(row);
            Set<EntityID> entities = _table.getTreeModel().getPartIDs(rows);
            GraphID graphID = _table.getTreelistModel().getGraphID();
            gs = GraphStoreRegistry.getDefault().forGraphID(graphID);
            gs.beginUpdate();
            
            // Every affected row receives the inverse of the clicked row's state, not each row's
            // own inverse.
            GraphTransactionHelper.doChangePinned(graphID, entities, !pinned);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if(gs != null)
                gs.endUpdate(true);
        }
    }
    
    /**
     * Acting on a selected row applies to the whole selection; acting on an unselected row applies
     * to that row alone. Returned indices are model indices, so sorting and filtering do not shift
     * them.
     */
    protected int[] getAffectedModelRows(int row) {
        // For example, with view rows 2 and 5 selected, a press on row 5 yields both rows and a
        // press on row 7 yields only row 7, each then converted to its model index.
        ListSelectionModel selectionModel = _table.getSelectionModel();
        int[] rows;
        if (selectionModel.isSelectedIndex(row)) {
            rows = _table.getSelectedRows();
        } else {
            rows = new int[]{row};
        }
        
        for (int i = 0; i < rows.length; i++) {
            // Converted in place in the array just obtained, so the caller receives only model
            // indices.
            rows[i] = _table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }
    
    /**
     * Takes a model row; a store failure during the zoom is printed and otherwise ignored.
     */
    private void zoomToViewNode(int modelRow) {
        try{
            GraphID graphID = _table.getTreelistModel().getGraphID();
            EntityID entityID = _table.getTreeModel().getPartID(modelRow);
            
            ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private void inspect(int modelRow){
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = _table.getTreeModel().getPartID(modelRow);
        // Looks up the inspector for the table's current graph and passes it the entity at this
        // model row.
        InspectorRegistry.forGraph(graphID).inspect(entityID);
    }

    @Override
    public Set<EntityID> getSelectedModelEntities() {
        return _table.getTreeModel().getSelectedPartIDs();
    }

    @Override
    public Set<LinkID> getSelectedModelLinks() {
        // This view lists only entities, so its link selection is always empty.
        return Collections.EMPTY_SET;
    }

    @Override
    public void addSelectionChangeListener(ChangeListener listener) {
        _selectionChangeSupport.addChangeListener(listener);
    }

    @Override
    public void removeSelectionChangeListener(ChangeListener listener) {
        _selectionChangeSupport.removeChangeListener(listener);
    }
    
    private class ClickEditListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            int modelRow;
            int viewRow;
            int viewCol;
            int modelCol;
            Point p = e.getPoint();
            viewRow = _table.rowAtPoint(p);
            // A press outside any column makes columnAtPoint return -1, which
            // convertColumnIndexToModel passes through, so neither branch below runs.
            viewCol = _table.columnAtPoint(p);
            modelCol = _table.convertColumnIndexToModel(viewCol);
            // Column 0 needs a double-click to zoom; the other columns react to a single press.
            if (modelCol == 0 && e.getClickCount() == 2) {
                modelRow = _table.convertRowIndexToModel(viewRow);
                zoomToViewNode(modelRow);
            } else if (modelCol > 0) {
                // Shifted by one so the case labels count from the first column after column 0;
                // for example, model column 2 becomes case 1, inspect.
                modelCol -= 1;
                modelRow = _table.convertRowIndexToModel(viewRow);
                // After the shift, cases 1, 3, 4 and 5 stand for model columns 2, 4, 5 and 6;
                // model column 1 becomes case 0 and falls to default with no action.
                switch (modelCol) {
                    case 1:
                        inspect(modelRow);
                        break;
                    case 3:
                    {
                        // Passes the view row, because getAffectedModelRows checks the selection
                        // in view indices and converts afterwards.
                        int[] rows = getAffectedModelRows(viewRow);
                        changeBookmark(modelRow, rows);
                        break;
                    }
                    case 4: {
                        int[] rows = getAffectedModelRows(viewRow);
                        changePin(modelRow, rows);
                        break;
                    }
                    case 5:
                        // Unlike column 0, this column zooms on a single press.
                        zoomToViewNode(modelRow);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
