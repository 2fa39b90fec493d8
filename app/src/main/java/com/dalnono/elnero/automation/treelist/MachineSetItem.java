/*
 * Named category row that groups machine run items under a caption, used for the Favorites group.
 * The look-and-feel prefix defaults to the general set style when none is given.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.util.Collections;
import java.util.List;

public class MachineSetItem extends AbstractRunCategoryItem {
    private final String _name;
    private final List<MachineRunItem> _children;
    private final String _lafPrefix;

    public MachineSetItem(String name, List<MachineRunItem> children) {
        this(name, children, null);
    }
    
    public MachineSetItem(String name, List<MachineRunItem> children, String lafPrefix) {
        super();
        _name = name;
        _children = children;
        // Falls back to "machines-item-set" so a null prefix never reaches the renderer.
        _lafPrefix = lafPrefix != null ? lafPrefix : "machines-item-set";
    }
    
    @Override
    public List<? extends RunProviderItem> getChildren() {
        // Returns a read-only view of the caller's list, so later changes the caller makes to that
        // list still show through.
        return Collections.unmodifiableList(_children);
    }

    @Override
    public String getName() {
        // Prefixed so a set named "Favorites" gets the name "machineset.Favorites" and does not
        // clash with machine item names.
        return "machineset." + _name;
    }
    
    @Override
    public String getDisplayName() {
        return _name;
    }

    @Override
    public String getLafPrefix() {
        return _lafPrefix;
    }
}
