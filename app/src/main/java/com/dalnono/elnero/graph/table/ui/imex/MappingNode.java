/*
 * Leaf tree node for one mapping in the import/export tree. Its label shows whether a mapping of
 * that name is already registered, and its check state is kept in step, through the node's lookup,
 * with the SelectableMapping it wraps.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.importexport.ConfigNode;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class MappingNode extends ConfigNode {
    /**
     * This flag stays true except for mappings that already exist and are read-only.
     */
    private boolean _isCheckEnabled = true;

    public MappingNode(SelectableMapping mapping, MappingExistInfo existInfo) {
        this(mapping, new InstanceContent(), existInfo);
    }

    private MappingNode(SelectableMapping mapping, InstanceContent content, MappingExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        // The lookup must be filled before the setSelectedNonRecursive call below, because the
        // override fetches the SelectableMapping from this lookup.
        addLookups(content, mapping);
        String displayName = mapping.getMapping().getName();
        // With null existence info the plain name is shown. Example: an existing writable mapping
        // Orders is labelled "<exist> Orders"; a read-only one is labelled "<read-only> Orders"
        // and its checkbox is disabled.
        if(existInfo != null && existInfo.exist(mapping.getMapping())) {
            // The read-only flag is read from the mapping being offered, not from the registered
            // one.
            if(existInfo.isReadOnly(mapping.getMapping())) {
                displayName = "<read-only> " + displayName;
                _isCheckEnabled = false;
            }
            else
                displayName = "<exist> " + displayName;
        }
        setDisplayName(displayName);
        setShortDescription(mapping.getMapping().getDescription());
        setSelectedNonRecursive(mapping.isSelected());
    }

    public boolean isCheckEnabled() {
        return _isCheckEnabled;
    }

    private void addLookups(InstanceContent content, SelectableMapping mapping) {
        content.add(mapping);
        content.add(this);
    }

    @Override
    public final void setSelectedNonRecursive(Boolean selected) {
        // This acts only when the state really changes. It then updates the node and copies the
        // new state into the wrapped SelectableMapping, so MappingConfig.getSelectedMappings sees
        // it.
        if(!isSelected().equals(selected)){
            super.setSelectedNonRecursive(selected);
            SelectableMapping mapping = getLookup().lookup(SelectableMapping.class);
            mapping.setSelected(selected);
        }
    }
    
    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/graph/table/ui/resources/Table.png", true);
    }
}
