/*
 * Presents a transform registry to Swing as a read-only tree, with the registry as root, its
 * applications below it and each application's transforms below that. Each method dispatches on
 * the node's runtime type and reads the live lists.
 */
package com.dalnono.elnero.transform.manager;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TransformRegistryTreeModel implements TreeModel {

    /**
     * Set once in the constructor and returned by getRoot.
     */
    private TransformRegistry _root;
    
    public TransformRegistryTreeModel(TransformRegistry root) {
        _root = root;
    }

    /**
     * Listeners are not stored, so views get no change events.
     */
    public void addTreeModelListener(TreeModelListener l) {
    }

    /**
     * The index must be below getChildCount for the same parent, or the list lookup throws.
     */
    public Object getChild(Object parent, int index) {
        if(parent instanceof TransformApplication)
            return ((TransformApplication)parent).getTransforms().get(index);
        else if(parent instanceof TransformRegistry)
            return ((TransformRegistry)parent).getApplications().get(index);
        return null;
    }

    public int getChildCount(Object parent) {
        if(parent instanceof TransformApplication)
            return ((TransformApplication)parent).getTransforms().size();
        else if(parent instanceof TransformRegistry)
            return ((TransformRegistry)parent).getApplications().size();
        return 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        if(parent instanceof TransformApplication)
            return ((TransformApplication)parent).getTransforms().indexOf(child);
        else if(parent instanceof TransformRegistry)
            return ((TransformRegistry)parent).getApplications().indexOf(child);
        return 0;
    }

    public Object getRoot() {
        return _root;
    }

    public boolean isLeaf(Object node) {
        // Only the node's type decides leaf status, not its child count.
        return node instanceof TransformSpec;
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
}
