/*
 * Describes the list view to the view framework with a display name, internal name, icon path,
 * ordering position and palette flag, and builds one EntityListView per graph on request.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.ViewDescriptor;

import java.io.Serializable;

import dalrarel.A.J.I;

public class ListViewDescriptor implements ViewDescriptor, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getDisplayName() {
        return "Entity List";
    }

    @Override
    public int getPosition() {
        return 1000;
    }

    @Override
    public String getName() {
        return "ListView";
    }

    @Override
    public String getIconResource() {
        return "com/dalnono/elnero/view/list/EntityListView16.png";
    }

    @Override
    public synchronized ViewControlAdapter createComponent(GraphID graphID) {
        try {
            return new EntityListView(graphID);
        } catch (GraphStoreException ex) {
            return null;
        }
    }

    @Override
    public boolean showPalette() {
        return true;
    }

    /**
     * Returns null, meaning this view supplies no view filter.
     */
    @Override
    public I._Q createViewFilter() {
        return null;
    }
}
