/*
 * Builds an entity tree table. The constructor wires a treelist model, tree model and row model
 * into an outline model, installs it, and only then sets up the columns, because the column model
 * is built from the installed model. Column setup shares one icon renderer across several columns,
 * gives each header an icon, and then hides and moves columns differently for small and large
 * tables. Selection changes pass through only for certain columns. Copying writes a header line
 * and one line per selected row as comma-separated text to the system clipboard.
 */
package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.treelist.lazy.LazyTreelistSettings;
import com.dalnono.elnero.treelist.parts.PartsTable;
import com.dalnono.elnero.treelist.parts.PartsTreeModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.openide.util.Exceptions;

public class EntityTable extends PartsTable<EntityID, ElneroEntity> {
    /**
     * Row-model columns in the order given to the treelist model; the tree column comes before
     * them in the outline model.
     */
    private static final int[] COLUMNS = {
        EntityRowModel.COLUMN_SELECTED,
        EntityRowModel.COLUMN_INSPECT,
        EntityRowModel.COLUMN_TYPE,
        EntityRowModel.COLUMN_COUNT,
        EntityRowModel.COLUMN_BOOKMARK,
        EntityRowModel.COLUMN_PIN,
        EntityRowModel.COLUMN_COLLECTED,
        EntityRowModel.COLUMN_INCOMING,
        EntityRowModel.COLUMN_OUTGOING,
        EntityRowModel.COLUMN_WEIGHT
    };
    
    /**
     * Row-model columns included in a copy, along with the tree column; selected, inspect and
     * count are never copied.
     */
    private static final List<Integer> COPY_COLUMNS = Arrays.asList(
        EntityRowModel.COLUMN_BOOKMARK,
        EntityRowModel.COLUMN_COLLECTED,
        EntityRowModel.COLUMN_INCOMING,
        EntityRowModel.COLUMN_OUTGOING,
        EntityRowModel.COLUMN_PIN,
        EntityRowModel.COLUMN_TYPE,
        EntityRowModel.COLUMN_WEIGHT
    );
    
    public EntityTable(String name, boolean small) {
        super(small);
        
        // The three models share treelistModel, and the tree model also holds this table, so all
        // of them read the same graph and parts.
        EntityTreelistModel treelistModel = new EntityTreelistModel(name, COLUMNS);
        EntityTreeModel treeModel = new EntityTreeModel(this, treelistModel); 
        EntityRowModel rowModel = new EntityRowModel(treelistModel, small);
        OutlineModel outlineModel = DefaultOutlineModel.createOutlineModel(treeModel, rowModel, true, "Entity");
        
        setTreelistModel(treelistModel);
        setTreeModel(treeModel);
        setRowModel(rowModel);
        
        setSortOrderProvider(new EntitySortOrderProvider(treelistModel));
        setRootVisible(false);

        // The column model only holds the outline's columns once the model is set, so setModel
        // must come before initColumns; a store failure is printed and the columns keep their
        // default setup.
        setModel(outlineModel);
        try {
            initColumns();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public void initColumns() throws GraphStoreException {
        ETableColumnModel cols = (ETableColumnModel) getColumnModel();
        
        // One renderer instance serves all of these columns.
        EntityHoverableIconRenderer iconRenderer = getIconRenderer();
        cols.getColumn(EntityRowModel.COLUMN_INSPECT).setCellRenderer(iconRenderer);
        cols.getColumn(EntityRowModel.COLUMN_TYPE).setCellRenderer(iconRenderer);
        cols.getColumn(EntityRowModel.COLUMN_BOOKMARK).setCellRenderer(iconRenderer);
        cols.getColumn(EntityRowModel.COLUMN_PIN).setCellRenderer(iconRenderer);
        cols.getColumn(EntityRowModel.COLUMN_COLLECTED).setCellRenderer(iconRenderer);
        cols.getColumn(EntityRowModel.COLUMN_INCOMING).setCellRenderer(iconRenderer);
        
        LazyTreelistSettings settings = LazyTreelistSettings.getDefault();
        // A count of 0 sizes the collected header icon for the empty case.
        int collectedCount = 0;
        int iconSize = settings.getIconSize()[isSmall() ? 0 : 1];
        int collectedWidth = settings.getIconWidth(isSmall(), collectedCount);
        
        // The selected column's preferred width is seven times the icon column width.
        cols.getColumn(EntityRowModel.COLUMN_SELECTED).setPreferredWidth(7*getIconColumnWidth(true));
        configureIconColumn(EntityRowModel.COLUMN_SELECTED, GraphicsUtils.getSelectedIcon(iconSize, true, false), true);
        configureIconColumn(EntityRowModel.COLUMN_INSPECT, GraphicsUtils.getInspectIcon(iconSize, false), true);
        configureIconColumn(EntityRowModel.COLUMN_TYPE, null, true);
        configureIconColumn(EntityRowModel.COLUMN_BOOKMARK, BookmarkFactory.getDefault().getBlackIcon(iconSize), true);
        configureIconColumn(EntityRowModel.COLUMN_PIN, GraphicsUtils.getPinIcon(iconSize, false, false, true), true);
        configureIconColumn(EntityRowModel.COLUMN_COLLECTED, GraphicsUtils.getCollectedIcon(collectedWidth, iconSize, collectedCount, false, true), false);
        configureIconColumn(EntityRowModel.COLUMN_INCOMING, GraphicsUtils.getLinkIcon(iconSize, true), false);
        configureIconColumn(EntityRowModel.COLUMN_OUTGOING, GraphicsUtils.getLinkIcon(iconSize, false), false);
        configureIconColumn(EntityRowModel.COLUMN_WEIGHT, GraphicsUtils.getWeightIcon(iconSize), false);
        
        // Each of these calls looks up its index in the column order as it stands at that moment,
        // so the order of moves and hides matters.
        if(isSmall()) {
            // Small tables move the column at view position 1 to the front and hide the weight,
            // link, bookmark and type columns.
            cols.moveColumn(1, 0);
            configureColumnHidden(EntityRowModel.COLUMN_WEIGHT, true);
            configureColumnHidden(EntityRowModel.COLUMN_OUTGOING, true);
            configureColumnHidden(EntityRowModel.COLUMN_INCOMING, true);
            configureColumnHidden(EntityRowModel.COLUMN_BOOKMARK, true);
            configureColumnHidden(EntityRowModel.COLUMN_TYPE, true);
        } else {
            // Large tables hide the inspect column and bring inspect and type to the first two
            // positions.
            configureColumnHidden(EntityRowModel.COLUMN_INSPECT, true);
            cols.moveColumn(EntityRowModel.COLUMN_INSPECT, 0);
            cols.moveColumn(EntityRowModel.COLUMN_TYPE, 1);
        }
    }

    /**
     * The renderer of the icon columns; subclasses may render them differently.
     */
    protected EntityHoverableIconRenderer getIconRenderer() {
        // A new renderer is built on each call; initColumns calls this once and shares the result.
        return new EntityHoverableIconRenderer(this);
    }

    /**
     * Hides or shows the column at the given view position; subclasses may keep a column as it is.
     */
    protected void configureColumnHidden(int index, boolean hidden) {
        ETableColumnModel cols = (ETableColumnModel) getColumnModel();
        // The index is a view position in the current column order, not a model index.
        cols.setColumnHidden(cols.getColumn(index), hidden);
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // The view column is mapped to its model index; only the indices listed here pass the call
        // on, and any other column leaves the selection unchanged.
        int modelColumnIndex = getColumnModel().getColumn(columnIndex).getModelIndex();
        switch(modelColumnIndex) {
            case EntityRowModel.COLUMN_SELECTED:
            case EntityRowModel.COLUMN_INSPECT:
            case EntityRowModel.COLUMN_BOOKMARK:
            case EntityRowModel.COLUMN_OUTGOING:
            case EntityRowModel.COLUMN_WEIGHT:
            case EntityRowModel.COLUMN_COUNT:
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    @Override
    protected void doCopy() {
        StringBuilder sb = new StringBuilder();
        
        Enumeration<TableColumn> tcs = getColumnModel().getColumns();
        boolean first = true;
        List<Integer> outlineIndices = new ArrayList<Integer>();
        while(tcs.hasMoreElements()) {
            TableColumn tc = tcs.nextElement();
            // Subtracting one turns the tree column's model index 0 into -1 and aligns the rest
            // with the row-model constants; for example, model index 1 becomes 0.
            int outlineIndex = tc.getModelIndex() - 1;
            // Columns are visited in their current view order, and outlineIndices records that
            // order so each data line lists its fields under the matching header.
            if (isCopyColumn(outlineIndex)) {
                if (!first) {
                    sb.append(",");
                }
                outlineIndices.add(outlineIndex);
                sb.append(tc.getHeaderValue().toString());
                first = false;
            }
        }
        sb.append("\n");
        
        PartsTreeModel<EntityID> treeModel = getTreeModel();
        PartsTreelistModel<EntityID, ElneroEntity> model = getTreelistModel();
        GraphID graphID = model.getGraphID();
        
        int[] selectedRows = getSelectedRows();
        for (int selectedRow : selectedRows) {
            // The view row is converted to the model row because sorting can reorder rows; the
            // tree model then maps that model row to an entity ID.
            int row = convertRowIndexToModel(selectedRow);
            EntityID entityID = treeModel.getPartID(row);
            ElneroEntity part = model.getModelPart(entityID, null);
            first = true;
            for (int i : outlineIndices) {
                if (!first) {
                    sb.append(",");
                }
                appendField(sb, graphID, part, i);
                first = false;
            }
            sb.append("\n");
        }
        
        final String str = sb.toString();
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        c.setContents(new StringSelection(str), null);
    }

    /**
     * Every index here comes from isCopyColumn, so the default branch is reached only if
     * COPY_COLUMNS lists a column with no case below.
     */
    private void appendField(StringBuilder sb, GraphID graphID, ElneroEntity entity, Integer column) {
        EntityID entityID = entity.getID();
        switch(column) {
            // -1 is the outline's tree column, holding the entity's display string
            case -1:
                // Commas in the display string are replaced so that it stays a single
                // comma-separated field.
                sb.append(replaceCommas(entity.getDisplayString()));
                break;
            case EntityRowModel.COLUMN_COLLECTED:
                sb.append(isCollected(graphID, entityID) ? "yes" : "no");
                break;
            case EntityRowModel.COLUMN_INCOMING:
                sb.append(getLinkCount(graphID, entityID, true));
                break;
            case EntityRowModel.COLUMN_OUTGOING:
                sb.append(getLinkCount(graphID, entityID, false));
                break;
            case EntityRowModel.COLUMN_PIN:
                sb.append(isPinned(graphID, entityID) ? "yes" : "no");
                break;
            case EntityRowModel.COLUMN_TYPE:
                sb.append(entity.getTypeName());
                break;
            case EntityRowModel.COLUMN_BOOKMARK:
                sb.append(entity.getBookmark());
                break;
            case EntityRowModel.COLUMN_WEIGHT:
                sb.append(entity.getWeight());
                break;
            default : 
                throw new AssertionError();

        }
    }

    private boolean isCollected(GraphID graphID, EntityID entityID) {
        boolean collected = false;
        try {
            // An entity counts as collected when it is not itself a view entity; on a store
            // failure it reports false.
            collected = !GraphStoreViewRegistry.getDefault().getDefaultView(graphID).getModelViewMappings().isViewEntity(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return collected;
    }

    private boolean isCopyColumn(int outlineIndex) {
        // For example, -1 (the tree column) or COLUMN_PIN returns true, while COLUMN_INSPECT
        // returns false.
        return outlineIndex == -1 || COPY_COLUMNS.contains(outlineIndex);
    }

    private int getLinkCount(GraphID graphID, EntityID entityID, boolean in) {
        int count = 0;
        try {
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            // The in flag picks the incoming or outgoing count; a store failure leaves the count
            // at 0.
            count = in ? reader.getIncomingLinkCount(entityID) : reader.getOutgoingLinkCount(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return count;
    }

    private boolean isPinned(GraphID graphID, EntityID entityID) {
        boolean pinned = false;
        try {
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            // A store failure leaves pinned false, so the copy shows "no".
            pinned = reader.getPinned(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return pinned;
    }

    private String replaceCommas(String name) {
        // Each comma becomes a space, so "a,b" is copied as "a b".
        return name.replace(",", " ");
    }
}
