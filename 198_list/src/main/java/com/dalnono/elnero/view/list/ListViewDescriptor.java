/*
 * Registers the entity list as a view with a fixed internal name, a display label, position 1000
 * and an icon resource path. Each createComponent call builds a new EntityListView. The palette is
 * shown, and the copy factory and view filter are both returned as null.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.ViewDescriptor;

import dalrarel.A.D.m;
import dalrarel.A.I.G;

public class ListViewDescriptor implements ViewDescriptor {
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
    public ViewControlAdapter createComponent() {
        return new EntityListView();
    }

    @Override
    public boolean showPalette() {
        return true;
    }

    @Override
    public m._E createCopyFactory() {
        return null;
    }

    @Override
    public G._Q createViewFilter() {
        return null;
    }
}
