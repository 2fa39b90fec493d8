/*
 * Supplies the node editor component by casting the dependent object to LightweightEntityRealizer
 * and returning the cached CollectionNodeComponent for its graph entity; no edited value exists,
 * so getCellEditorValue returns null.
 */
package com.dalnono.elnero.ui.graph.view2d;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;

import dalrarel.A.J.BA;
import dalrarel.A.J.U;
import dalrarel.A.J.u;

class CollectionNodeEditor extends AbstractCellEditor implements u {

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    public JComponent getNodeCellEditorComponent(U view, BA dependentObject, Object value, boolean isSelected) {
        LightweightEntityRealizer realizer = (LightweightEntityRealizer) dependentObject;
        return CollectionNodeComponents.getComponent(realizer.getGraphEntity());
    }
}
