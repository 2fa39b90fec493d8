/*
 * Shows the entities that belong to one collection node of a graph as a filterable, scrollable
 * entity table, with its filter panel underneath, and lets the user open, bookmark or pin entries
 * from it. The constructor only builds the table, the selection model and the scroll pane. onShow
 * attaches the listeners, fills the table from the default graph store view's model-to-view
 * mappings, and subscribes to that view's structure changes so the list refreshes when this
 * collection changes. onHide detaches them again, and removeNotify delays onHide by 200 ms so that
 * a quick remove-and-add keeps the listeners. Scrollable is implemented by delegating to the
 * table, with the filter panel's height added to the preferred viewport size.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.treelist.lazy.filter.LazyOutlineFilterPanel;
import com.dalnono.elnero.treelist.lazy.outline.DefaultOutlineCellRenderer;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.treelist.parts.entity.EntityTreeModel;
import com.dalnono.elnero.ui.graph.BookmarkUtils;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Exceptions;

public class CollectionNodeComponent extends JPanel implements Scrollable {

    /**
     * Collection node whose members are listed; its graph ID picks the view, and its entity ID is
     * the key for the mappings and for change events.
     */
    private final GraphEntity _graphEntity;
    private final EntityTable _table;
    /**
     * Built from the graph entity and the table's tree model; onShow and onHide forward addNotify
     * and removeNotify to it.
     */
    private final CollectionNodeSelectionModel _selectionModel;
    /**
     * True while the listeners are attached; it stops onShow from attaching them twice and lets
     * the delayed hide skip when they are already gone.
     */
    private boolean _addNotified = false;
    /**
     * Whether the component currently counts as shown; the delayed hide re-checks it before
     * detaching anything.
     */
    private boolean _added = false;
    /**
     * Pending delayed hide, or null when none is scheduled, so that at most one timer is waiting
     * at a time.
     */
    private Timer _removeNotifyTimer;
    private ClickEditListener _clickEditListener;
    private PropertyChangeListener _viewListener;
    private final Color _bg;
    /**
     * View whose structure store holds _viewListener; it is kept so that onHide removes the
     * listener from the same store it was added to.
     */
    private GraphStoreView _view;

    /**
     * Declares GraphStoreException for its callers; CollectionNodeComponents catches it and caches
     * nothing for that entity.
     */
    CollectionNodeComponent(GraphEntity graphEntity) throws GraphStoreException {
        super();
        setLayout(new BorderLayout());
        _graphEntity = graphEntity;

        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        // UIDefaults.getColor returns null when the key holds no Color, and that null is then
        // passed on as the background.
        _bg = laf.getColor("graph-collection-background-color");
        setBackground(_bg);
        // No listeners are added to the table here; that happens in onShow, so a freshly built
        // component does not react to anything.
        _table = new PartHoverEntityTable("Collection Entities", true, "global", "graph");
        _table.setBackground(_bg);
        _selectionModel = new CollectionNodeSelectionModel(_graphEntity, (EntityTreeModel) _table.getTreeModel(), _table);
        _table.setSelectionModel(_selectionModel);

        SmallScrollPane smallScrollPane = new SmallScrollPane(_table);
        smallScrollPane.getViewport().setBackground(_bg);
        smallScrollPane.setBackground(_bg);
        // Added at CENTER; the scroll pane must stay the first child, because
        // CollectionNodeEditMode reads child 0 as a JScrollPane.
        add(smallScrollPane);

        JPanel filterPanel = _table.getFilter();
        filterPanel.setBackground(laf.getColor("parts-table-header-bg"));
        add(filterPanel, BorderLayout.SOUTH);
    }
    
    public EntityTable getTable(){
        return _table;
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Adding the component to a visible hierarchy attaches the listeners and loads the
        // entities.
        onShow();
    }

    /**
     * Public so that CollectionNodeRenderInfo can populate the table without showing the
     * component. A second call while attached only sets _added again.
     */
    public void onShow() {
        _added = true;
        if (!_addNotified) {
            _table.addListeners();
            _selectionModel.addNotify();

            _clickEditListener = new ClickEditListener();
            _table.addMouseListener(_clickEditListener);

            _viewListener = new GraphStoreViewListener();
            // Looked up once per attach and stored, because onHide needs the same view to remove
            // the listener.
            _view = GraphStoreViewRegistry.getDefault().getDefaultView(_graphEntity.getGraphID());
            _view.getGraphStructureStore().addPropertyChangeListener(_viewListener);

            // Loads the current members; after this, the view listener keeps them up to date.
            updateEntities();

            _addNotified = true;
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        _added = false;

        //Hide with a delay so that a quick remove/add pair keeps the listeners
        if (_removeNotifyTimer == null) {
            _removeNotifyTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Cleared first so that the next removeNotify schedules a fresh timer.
                    _removeNotifyTimer = null;
                    // A re-add within the 200 ms sets _added back to true, so the listeners stay
                    // attached.
                    if (!_added && _addNotified) { //Re-check
                        onHide();
                    }
                }
            });
            _removeNotifyTimer.setRepeats(false);
            _removeNotifyTimer.start();
        }
    }

    /**
     * Undoes onShow in reverse. It must only run after onShow has attached the listeners, because
     * it uses _view and the listener objects created there.
     */
    public void onHide() {
        _added = false;
        _addNotified = false;

        _table.removeMouseListener(_clickEditListener);
        _clickEditListener = null;

        _selectionModel.removeNotify();
        _table.removeListeners();

        _view.getGraphStructureStore().removePropertyChangeListener(_viewListener);
        _viewListener = null;
    }

    /**
     * Returns the view row of the entity and scrolls only when that row is at or beyond the first
     * or last visible row; it returns -1 while the table is not yet inside a viewport. When the
     * bottom edge lies past the last row, rowAtPoint gives -1 for lastVisibleRow, so every row
     * counts as outside and a scroll runs.
     */
    public int scrollToVisible(EntityID entityID, int ColIndex){
        int viewRow = -1;
        if (this._table != null) {
            //return if the table is not completely initialized
            if(!(this._table.getParent() instanceof JViewport)){
                return viewRow;
            }
            int modelRow = _table.getTreelistModel().getModelPartIndex(entityID);
            viewRow = this._table.convertRowIndexToView(modelRow);

            //only scroll when below or above view rect
            JViewport viewport = (JViewport) (this._table.getParent());

            Point p = viewport.getViewPosition(); //top left of the visible area
            int firstVisibleRow = _table.rowAtPoint(p);

            //move to bottom of view
            p.y += viewport.getExtentSize().getHeight();
            int lastVisibleRow = _table.rowAtPoint(p);
            if (viewRow <= firstVisibleRow ||
                    viewRow >= lastVisibleRow) {

                // Example: with rows 10 to 20 visible and target row 25, the rectangle is row 23's
                // cell moved down by one viewport height. For target row 5 it is row 4's cell,
                // unshifted.
                boolean adjustY = false;
                int viewRowMod = viewRow;
                if (viewRowMod > firstVisibleRow) {
                    //if item is below move rect 2 lines up
                    viewRowMod = (viewRowMod > 1) ? viewRowMod - 2 : viewRowMod;
                    adjustY = true;
                } else {
                    //if item is above move rect 1 line up
                    viewRowMod = (viewRowMod > 0) ? viewRowMod - 1 : viewRowMod;
                }
                Rectangle rect = _table.getCellRect(viewRowMod, ColIndex, true);
                //if item is below shift the rect down by the view height
                if (adjustY) {
                    rect.y += viewport.getExtentSize().getHeight();
                }

                this._table.scrollRectToVisible(rect);

            }
        }
        return viewRow;
    }

    /**
     * The view row normally comes from scrollToVisible. A value of -1 stops the flash timer, and
     * any other value starts flashing that row. It returns false when the default Object renderer
     * is not a DefaultOutlineCellRenderer, in which case nothing is changed.
     */
    public boolean setFlashingRow(int viewRow, boolean showFlashColour) {

        boolean isSuccess = false;

        if (this._table != null) {

            TableCellRenderer cr = _table.getDefaultRenderer(Object.class);
            if (cr != null && cr instanceof DefaultOutlineCellRenderer) {
                DefaultOutlineCellRenderer renderer = (DefaultOutlineCellRenderer) cr;
                if (viewRow != -1) {
                    renderer.setFlashingRow(viewRow);
                    renderer.setFlashTimerRunning(true);
                    renderer.setShowFlashColour(showFlashColour);
                } else {
                    renderer.setFlashTimerRunning(false);
                }
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Replaces the table's parts with the model entities that the default view maps to this
     * collection's ID. On a store error the trace is printed and the table keeps its old contents.
     */
    private void updateEntities() {
        try {
            GraphID graphID = _graphEntity.getGraphID();
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            Set<EntityID> modelEntities = view.getModelViewMappings().getModelEntities(_graphEntity.getID());
            _table.getTreelistModel().setModelParts(graphID, modelEntities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        //Include the filter panel height
        double toolbarHeight = _table.getFilter().getPreferredSize().getHeight();
        // The table's Dimension is copied so that changing the height does not alter the table's
        // own value.
        Dimension size = new Dimension(_table.getPreferredScrollableViewportSize());
        size.setSize(size.getWidth(), size.getHeight() + toolbarHeight);
        return size;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return _table.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return _table.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return _table.getScrollableTracksViewportWidth();
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return _table.getScrollableTracksViewportHeight();
    }

    /**
     * Borderless scroll pane with a SmallScrollBarUI vertical bar and the default cursor.
     */
    private static class SmallScrollPane extends JScrollPane {

        public SmallScrollPane(Component view) {
            super(view);
            setBorder(null);
            final JScrollBar vScrollBar = this.getVerticalScrollBar();
            vScrollBar.setUI(new SmallScrollBarUI());
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            paintBorder(g);

        }

        @Override
        protected void paintBorder(Graphics g) {
            return;
        }
    }

    /**
     * Expects each event's new value to be a GraphStructureMods. Events with a null value are
     * ignored, and the table reloads only when this collection's ID is a key in the collection
     * mods.
     */
    private class GraphStoreViewListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GraphStructureMods structureMods = (GraphStructureMods) evt.getNewValue();
            if (structureMods != null) {
                Map<?, ?> collectionMods = structureMods.getCollectionMods();
                if (collectionMods.containsKey(_graphEntity.getID())) {
                    updateEntities();
                }
            }
        }
    }

    /**
     * The view column is mapped to a model column and then reduced by one. A double press at model
     * column 0 or 1 opens the node editor; a press at model column 4 cycles the bookmark, and one
     * at model column 5 pins (for example, model column 5 gives col 4 and so changePin). Bookmark
     * and pin react to any click count.
     */
    private class ClickEditListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            Point point = e.getPoint();

            int viewRow = _table.rowAtPoint(point);
            // rowAtPoint gives -1 below the last row, so a press on empty space does nothing.
            if (viewRow < 0) {
                return;
            }
            int col = _table.columnAtPoint(point);
            col = _table.convertColumnIndexToModel(col) - 1;//little hack

            if (col <= 0 && e.getClickCount() == 2) {
                System.out.println(col);
                // The view row is converted to a model row because sorting and filtering can
                // reorder the rows.
                int modelRow = _table.convertRowIndexToModel(viewRow);
                GraphID graphID = _table.getTreelistModel().getGraphID();
                EntityID entityID = _table.getTreeModel().getPartID(modelRow);
                NodeEditor.getDefault().edit(graphID, entityID);
            } else if (col == 3) {
                changeBookmarks(viewRow);
            } else if (col == 4) {
                changePin(viewRow);
            }
        }
    }

    /**
     * Reads the entity's current bookmark and asks BookmarkFactory for the next one. The new value
     * is applied to this entity alone when its row is not selected, and otherwise to the whole
     * graph selection through BookmarkUtils.
     */
    private void changeBookmarks(int viewRow) {
        int modelRow = _table.convertRowIndexToModel(viewRow);
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = _table.getTreeModel().getPartID(modelRow);
        ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
        int bookmark = entity.getBookmark();
        int newBookmark = BookmarkFactory.getDefault().getNext(bookmark);

        //If item not selected update only that item
        //otherwise change all selected
        if (!_table.getSelectionModel().isSelectedIndex(viewRow)) {
            Set<ElneroEntity> entities = Collections.singleton(entity);
            GraphTransactionHelper.doChangeBookmark(graphID, entities, newBookmark);
        } else {
            BookmarkUtils.setBookmarkForSelection(graphID, newBookmark);
        }
    }

    /**
     * Sets pinned to true and does not toggle it. The change targets the pressed entity, or, when
     * that row is selected, every selected model entity of the graph, which can include entities
     * outside this table. All of it runs between beginUpdate and endUpdate on the graph's store.
     */
    private void changePin(int viewRow) {
        int modelRow = _table.convertRowIndexToModel(viewRow);
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = _table.getTreeModel().getPartID(modelRow);

        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();

            Set<EntityID> entities;

            //If item not selected update only that item
            //otherwise change all selected
            if (!_table.getSelectionModel().isSelectedIndex(viewRow)) {
                entities = Collections.singleton(entityID);
            } else {
                GraphSelection selection = GraphSelection.forGraph(graphID);
                entities = selection.getSelectedModelEntities();
            }
            GraphTransactionHelper.doChangePinned(graphID, entities, true);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            // endUpdate sits in finally so the update is closed even if doChangePinned throws; it
            // is skipped only when forGraphID itself failed.
            if (graphStore != null) {
                graphStore.endUpdate(true);
                //Clear the filter text when no rows are left
                if (_table != null) {
                    if (_table.getRowCount() == 0) {
                        if (_table.getFilter() instanceof LazyOutlineFilterPanel) {
                            ((LazyOutlineFilterPanel) _table.getFilter()).setText("");
                        }
                    }
                }
            }
        }
    }
}
