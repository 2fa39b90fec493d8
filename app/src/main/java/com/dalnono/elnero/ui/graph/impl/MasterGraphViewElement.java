/*
 * Adds no behaviour of its own: the data object and control adapter go straight to
 * GraphViewElement.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;

import org.openide.loaders.DataObject;

class MasterGraphViewElement extends GraphViewElement {

    public MasterGraphViewElement(DataObject dobj, ViewControlAdapter controlAdapter) {
        super(dobj, controlAdapter);
    }
}
