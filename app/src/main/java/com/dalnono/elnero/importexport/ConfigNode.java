package com.dalnono.elnero.importexport;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;

/**
 * Configuration item node with a check box in the item selection outline. The outline finds the
 * CheckableNode in the node's lookup, so subclasses add themselves to it. Subclasses keep their
 * item's selection in step by overriding setSelectedNonRecursive.
 */
public class ConfigNode extends AbstractNode implements CheckableNode {
    /**
     * Starts unchecked; a Boolean to match the CheckableNode getter and setter.
     */
    private Boolean _selected = Boolean.FALSE;

    public ConfigNode(Children children, Lookup lookup) {
        super(children, lookup);
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public boolean isCheckEnabled() {
        return true;
    }

    @Override
    public Boolean isSelected() {
        return _selected;
    }

    /**
     * A click on the check box: the node (and a folder's items below it) take the value, then the
     * folders above it are brought in step.
     */
    @Override
    public void setSelected(Boolean selected) {
        selectTree(selected);
        updateParent();
    }

    /**
     * Changes only this node; neither the items below nor the folders above are updated.
     */
    public void setSelectedNonRecursive(Boolean selected) {
        _selected = selected;
        // repaints the row
        fireDisplayNameChange(null, getDisplayName());
    }

    void selectTree(Boolean selected) {
        // A node whose check box is disabled keeps its value even when its folder changes.
        if (isCheckEnabled()) {
            setSelectedNonRecursive(selected);
        }
    }

    /**
     * Only a ConfigFolderNode parent is updated; the chain climbs until a parent of another type,
     * or none.
     */
    void updateParent() {
        Node parent = getParentNode();
        if (parent instanceof ConfigFolderNode) {
            ((ConfigFolderNode) parent).childSelectionChanged();
        }
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = super.createSheet();
        Sheet.Set set = Sheet.createPropertiesSet();
        // The value of the Description column, matched to the column by property name.
        set.put(new DescriptionProperty(getShortDescription()));
        sheet.put(set);
        return sheet;
    }
}
