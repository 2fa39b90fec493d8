/*
 * Factory that gives each entity outline table a RunOutlinePopupAdapter, so popup clicks in the
 * outline open the run context menu.
 */
package com.dalnono.elnero.runviews.ctxmenu;

import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.ui.graph.view2d.OutlinePopupAdapterFactory;

import org.openide.awt.MouseUtils;

public class RunOutlinePopupAdapterFactory extends OutlinePopupAdapterFactory {
    @Override
    public MouseUtils.PopupMouseAdapter create(EntityTable outline) {
        return new RunOutlinePopupAdapter(outline);
    }
}
