/*
 * Narrows the parent's enabling rule: a top graph ID must exist and the selection context must
 * hold at least one model entity, so a selection without model entities leaves these actions
 * disabled.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;

import java.util.Set;

/**
 * Selection actions that work with the selected model entities.
 */
public abstract class TopGraphEntitySelectionAction extends TopGraphPartSelectionAction {
    @Override
    protected boolean isActionEnabled() {
        final SelectiveGlobalActionContext ctx = this.getSelectionContext();
        return ctx.getTopGraphID() != null && !ctx.getSelectedModelEntities().isEmpty();
    }
    
    protected Set<EntityID> getSelectedModelEntities() {
        return this.getSelectionContext().getSelectedModelEntities();
    }
}
