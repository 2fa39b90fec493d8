/*
 * Copies the selected entities as a 'type#value|property=value' list, using the
 * EntityStringConverter found through the global Lookup.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityStringConverter;

import org.openide.util.Lookup;

public class EntityTypeValuePropertyListCopyAction extends EntityStringCopyAction {

    @Override
    public String getName() {
        return "Copy (as 'type#value|property1=value1|property2=value2...' list)";
    }

    @Override
    protected String getStatusName() {
        return "'type#value|property1=value1|property2=value2...' list";
    }

    @Override
    protected String createString(GraphID graphID) {
       EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
       // Uses a different convert overload from the other copy actions, one in which a boolean
       // comes before the selection set.
       return converter.convert(graphID, true, getSelection(graphID), true);
    }
}
