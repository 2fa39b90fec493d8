package com.dalnono.elnero.propertyview;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

class PropertyFilterNode extends FilterNode {
    public PropertyFilterNode(Node original) {
        super(original);
    }

    @Override
    public Node.PropertySet[] getPropertySets() {
        Node.PropertySet[] orig = super.getPropertySets();
        return filterProperties(orig);
    }

    /**
     * Every non-null set is wrapped so calculated properties, those under the
     * "elnero.calculated." prefix, are hidden; null entries are dropped, so the result may be
     * shorter than the input.
     */
    private Node.PropertySet[] filterProperties(Node.PropertySet[] sets) {
        List<Node.PropertySet> newSets = new ArrayList<Node.PropertySet>();
        for (Node.PropertySet set : sets) {
            if (set != null)
                newSets.add(new FilteredPropertySet(set, "elnero.calculated."));
        }
        return newSets.toArray(new Node.PropertySet[newSets.size()]);
    }
}
