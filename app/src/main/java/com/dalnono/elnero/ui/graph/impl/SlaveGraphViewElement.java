/*
 * Graph view element that adds nothing to GraphViewElement and passes its data object and adapter
 * straight through.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;

import org.openide.loaders.DataObject;

class SlaveGraphViewElement 
    extends GraphViewElement {

    public SlaveGraphViewElement(DataObject dobj, ViewControlAdapter adapter){
        super(dobj, adapter);
    }
}
