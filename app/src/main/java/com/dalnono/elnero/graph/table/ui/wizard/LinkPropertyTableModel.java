/*
 * Property-table model for links. Every link uses the one manual link spec, so the spec name and
 * property list ignore the map argument, and a property counts as mapped if any link in the
 * tabular graph uses it.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Set;

public class LinkPropertyTableModel extends PropertyTableModel {
    @Override
    protected String getSpecName(PropertyToColumnMap map) {
        return ElneroLinkSpec.getManualSpec().getTypeName();
    }

    @Override
    protected DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap map) {
        return ElneroLinkSpec.getManualSpec().getProperties();
    }
    
    @Override
    protected boolean isMapped(TabularGraph tabularGraph, String specName, PropertyDescriptor property) {
        // specName is not checked. The loop stops at the first link holding the property, and
        // returns false when the graph has no links.
        for(TabularGraphLink link : tabularGraph.getLinks()) {
            Set<PropertyDescriptor> pds = TabularGraphUtils.getProperties(link);
            if(pds.contains(property))
                return true;
        }
        return false;
    }
}
