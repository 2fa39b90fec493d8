/*
 * Copies the selected entities as a plain 'value' list. It makes the same converter call as the
 * 'type#value' copy, except that the third flag is false.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityStringConverter;

import org.openide.util.Lookup;

public class EntityValueListCopyAction extends EntityStringCopyAction {

    @Override
    public String getName() {
        return "Copy (as 'value' list)";
    }

    @Override
    protected String getStatusName() {
        return "'value' list";
    }

    @Override
    protected String createString(GraphID graphID) {
       EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
       return converter.convert(graphID, getSelection(graphID), false, false);
    }
}
