/*
 * Wraps mappings as SelectableMapping objects, each checked by default, and returns them sorted by
 * name.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.graph.table.TabularGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class Util{
    public static List<SelectableMapping> createSelectables(Collection<? extends TabularGraph> mappings){
        List<SelectableMapping> selectableMappings = new ArrayList<SelectableMapping>();
        for (TabularGraph mapping : mappings) {
            // Only a mapping named exactly "Auto-saved mapping" starts unchecked; for example, A,
            // Auto-saved mapping and B get the checks true, false and true.
            selectableMappings.add(new SelectableMapping(mapping, !"Auto-saved mapping".equals(mapping.getName())));
        }
        Collections.sort(selectableMappings);
        return selectableMappings;
    }
}
