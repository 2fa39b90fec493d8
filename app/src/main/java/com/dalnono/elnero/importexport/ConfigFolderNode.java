package com.dalnono.elnero.importexport;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * Configuration node holding item nodes: checking it checks every item below it, and it is
 * checked while any of its items is.
 */
public class ConfigFolderNode extends ConfigNode {

    public ConfigFolderNode(Children children, Lookup lookup) {
        super(children, lookup);
    }

    @Override
    void selectTree(Boolean selected) {
        // The folder takes the value first, then every item below it, recursively through
        // sub-folders.
        super.selectTree(selected);
        for (Node child : getChildren().getNodes()) {
            if (child instanceof ConfigNode) {
                ((ConfigNode) child).selectTree(selected);
            }
        }
    }

    /**
     * Called by an item after its selection changed: the folder is checked if any item is, then
     * the change is passed upward.
     */
    void childSelectionChanged() {
        boolean anySelected = false;
        for (Node child : getChildren().getNodes()) {
            anySelected |= child instanceof ConfigNode && ((ConfigNode) child).isSelected();
        }
        // With no item checked, subclasses that return false keep the folder's own check.
        if (anySelected || unselectWhenNoSelectedChildren()) {
            setSelectedNonRecursive(anySelected);
        }
        updateParent();
    }

    /**
     * Whether the folder is unchecked once none of its items is checked.
     */
    protected boolean unselectWhenNoSelectedChildren() {
        return true;
    }
}
