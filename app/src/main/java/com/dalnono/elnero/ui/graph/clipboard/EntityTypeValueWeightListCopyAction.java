package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityStringConverter;

import org.openide.util.Lookup;

/**
 * Copies the selected entities as a 'type#value#weight' text list.
 */
public class EntityTypeValueWeightListCopyAction extends EntityStringCopyAction {

    @Override
    public String getName() {
        return "Copy (as 'type#value#weight' list)";
    }

    @Override
    protected String getStatusName() {
        return "'type#value#weight' list";
    }

    @Override
    protected String createString(GraphID graphID) {
       // Produces one 'type#value#weight' entry per selected entity, with properties left out.
       EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
       return converter.convert(graphID, getSelection(graphID), true, true);
    }
}
