/*
 * Entity table that reacts to a hovered part in two ways. It marks the hovered row in its outline
 * cell renderer, and it publishes the hovered entity to every HoverContext named at construction.
 * A null id clears both the row mark and the contexts.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.treelist.lazy.outline.DefaultOutlineCellRenderer;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.ui.graph.HoverContext;

import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;

public class PartHoverEntityTable extends EntityTable {
    private final String[] _hoverContextIDs;
    
    public PartHoverEntityTable(String name, boolean small, String... hoverContextIDs) {
        super(name, small);
        _hoverContextIDs = hoverContextIDs;
    }

    @Override
    protected void onPartHovered(GraphID graphID, EntityID id) {
        DefaultOutlineCellRenderer renderer = null;
        // The renderer is looked up only when the table sits in a viewport. Otherwise row marking
        // is skipped, but the hover contexts are still updated.
        if(getParent() instanceof JViewport){
            TableCellRenderer cr = getDefaultRenderer(Object.class);
            if(cr != null && cr instanceof DefaultOutlineCellRenderer){
                renderer = (DefaultOutlineCellRenderer) cr;
            }
        }
        
        GraphEntity graphEntity = null;
        if(id != null) {
            graphEntity = new GraphEntity(graphID, id);
            int modelRow = getTreelistModel().getModelPartIndex(id);
            // The model index is converted to a view index because the renderer paints view rows,
            // which sorting or filtering can reorder.
            int viewRow = convertRowIndexToView(modelRow);
            if(renderer != null)
                renderer.setHoveredRow(viewRow);
        }else{
            if(renderer != null)
                renderer.setHoveredRow(-1);
        }
        for (String hoverContextID : _hoverContextIDs) {
            // graphEntity is still null when id was null, which clears the hovered part in each
            // context.
            HoverContext.forContextID(hoverContextID).setHoverModelPart((GraphPart) graphEntity);
        }
    }

}
