/*
 * Renders the icon cells of an entity tree table. For each cell it maps the view column back to a
 * model column and asks the table whether the pointer is over that cell. It then builds an icon
 * for the selection, inspect, type, bookmark, pin or collected state, reading that state from the
 * graph stores, the graph selection and the view mappings, keyed by the table's graph ID and the
 * row's entity ID. The label returns itself for every cell, so each call resets its icon, text,
 * colours and alignment. The icon size is fixed once, at construction, from the table's small or
 * large setting.
 */
package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.imgfactory.parts.PartImageHelper;
import com.dalnono.elnero.treelist.lazy.LazyTreelistSettings;
import com.dalnono.elnero.treelist.parts.PartNode;
import com.dalnono.elnero.treelist.parts.PartsTable;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Component;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Exceptions;

public class EntityHoverableIconRenderer extends JLabel implements TableCellRenderer {
    private static final Logger LOG = Logger.getLogger(EntityHoverableIconRenderer.class.getName());
    /**
     * The entity table that supplies the graph ID and model parts; the JTable passed to each
     * render call is cast separately.
     */
    private final EntityTable _table;
    private final int _iconSize;
    
    public EntityHoverableIconRenderer(EntityTable table) {
        setOpaque(true);
        _table = table;
        // The settings hold icon sizes per table size: index 0 is used for small tables and index
        // 1 otherwise.
        _iconSize = LazyTreelistSettings.getDefault().getIconSize()[_table.isSmall() ? 0 : 1];
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Both casts assume the renderer sits on a PartsTable whose cell values are entity part
        // nodes; any other value throws ClassCastException.
        PartsTable table = (PartsTable) t;
        PartNode<EntityID, ElneroEntity> node = (PartNode<EntityID, ElneroEntity>) value;
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = node.getPartID();
        
        // This diagnostic lookup runs only when FINE logging is on and logs entities with no view
        // entity in the default view; any failure is printed so rendering continues.
        if(LOG.isLoggable(Level.FINE)) {
            try {
                GraphModelViewMappings mappings = GraphStoreViewRegistry.getDefault().getDefaultView(graphID).getModelViewMappings();
                if(mappings.getViewEntity(entityID) == null) {
                    LOG.log(Level.FINE, "Entity: {0} {1} {2} {3}",
                            new Object[]{entityID, mappings.isViewEntity(entityID), mappings.isModelEntity(entityID), mappings.getViewEntity(entityID)}
                    );
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        // Hover state and the switch below use the model index, so columns that have been moved or
        // hidden in the view still pick the right icon.
        column = t.convertColumnIndexToModel(column);
        boolean hovered = table.isHovered(node, column);

        Icon icon = null;
        String text = null;
        // Model column 0 is the tree column, so row model columns are offset by one
        switch(column-1) {
            case EntityRowModel.COLUMN_SELECTED: 
                // In small tables this column shows the entity's selection state; in large tables
                // it shows the inspect icon instead.
                icon = _table.isSmall() ? getSelectedIcon(node, hovered) : getInspectIcon(hovered);
                break;
            case EntityRowModel.COLUMN_INSPECT:
                icon = getInspectIcon(hovered);
                break;
            case EntityRowModel.COLUMN_TYPE:
                try {
                    // The type icon is always drawn at 16 pixels, whatever _iconSize is; if the
                    // store lookup fails the icon stays null.
                    icon = PartImageHelper.getIcon(graphID, entityID, 16, null);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
                if (displayTypeNames()) {
                    text = getTypeName(node);
                }
                break;
            case EntityRowModel.COLUMN_BOOKMARK:
                icon = getBookmarkIcon(node, hovered);
                break;
            case EntityRowModel.COLUMN_PIN:
                icon = getPinIcon(node, hovered);
                break;
            case EntityRowModel.COLUMN_COLLECTED:
                icon = getCollectedIcon(node, hovered);
                break;
        }
        
        setIcon(icon);
        setText(text);
        
        // Colours are set on every call because the same label is reused for the next cell, which
        // would otherwise keep this cell's colours.
        if(isSelected) {
            setForeground(t.getSelectionForeground(  ));
            setBackground(t.getSelectionBackground(  ));
        } else {
            setForeground(t.getForeground(  ));
            setBackground(t.getBackground());
        }

        // An icon alone is centred; when a type name is shown it starts at the leading edge beside
        // the icon.
        setHorizontalAlignment(text == null ? SwingConstants.CENTER : SwingConstants.LEADING);
        
        return this;
    }
    
    /**
     * Whether the type column shows the type's display name beside its icon.
     */
    protected boolean displayTypeNames() {
        // Returning false keeps the type column icon-only; a subclass returns true to add the
        // display name.
        return false;
    }

    private String getTypeName(PartNode<EntityID, ElneroEntity> node) {
        String type = _table.getTreelistModel().getModelPart(node.getPartID(), null).getTypeName();
        ElneroEntitySpec spec = EntityRegistry.forGraphID(_table.getTreelistModel().getGraphID()).get(type);
        // If the registry has no spec for the type, the raw type name is shown.
        return spec != null ? spec.getDisplayName() : type;
    }

    private Icon getPinIcon(PartNode<EntityID, ElneroEntity> node, boolean hovered) {
        boolean pinned = false;
        try {
            GraphID graphID = _table.getTreelistModel().getGraphID();
            EntityID entityID = node.getPartID();
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            // If the store lookup throws, pinned stays false and the unpinned icon is drawn.
            pinned = reader.getPinned(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return GraphicsUtils.getPinIcon(_iconSize, pinned, hovered, false);
    }
    
    private Icon getBookmarkIcon(PartNode<EntityID, ElneroEntity> node, boolean hovered) {
        EntityID entityID = node.getPartID();
        PartsTreelistModel<EntityID, ElneroEntity> model = _table.getTreelistModel();
        ElneroEntity entity = model.getModelPart(entityID, null);
        // The entity's bookmark value goes straight to the factory, which picks the matching icon.
        int bm = entity.getBookmark();
        return BookmarkFactory.getDefault().getIcon(bm, _iconSize, hovered);
    }
    
    private Icon getCollectedIcon(PartNode<EntityID, ElneroEntity> node, boolean hovered) {
        int count = 0;
        try {
            GraphID graphID = _table.getTreelistModel().getGraphID();
            EntityID entityID = node.getPartID();
            GraphModelViewMappings mappings = GraphStoreViewRegistry.getDefault().getDefaultView(graphID).getModelViewMappings();
            // The count is how many model entities map to the same view entity as this one; on a
            // store failure it stays 0.
            EntityID viewEntityID = mappings.getViewEntity(entityID);
            Set<EntityID> entities = mappings.getModelEntities(viewEntityID);
            count = entities.size();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        // The icon width depends on the count, so the collected icon can widen as more entities
        // map to one view entity.
        int width = LazyTreelistSettings.getDefault().getIconWidth(_table.isSmall(), count);
        return GraphicsUtils.getCollectedIcon(width, _iconSize, count, hovered, false);
    }
    
    private Icon getSelectedIcon(PartNode<EntityID, ElneroEntity> node, boolean hovered) {
        GraphID graphID = _table.getTreelistModel().getGraphID();
        EntityID entityID = node.getPartID();
        
        // Selection is read from the model-side selection of this row's graph.
        boolean selected = GraphSelection.forGraph(graphID).isSelectedInModel(entityID);
        return GraphicsUtils.getSelectedIcon(_iconSize, selected, hovered);
    }

    private Icon getInspectIcon(boolean hovered) {
        return GraphicsUtils.getInspectIcon(_iconSize, hovered);
    }

}
