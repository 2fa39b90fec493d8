/*
 * Keeps a tree of list items in step with the run registry's items for one component name, and
 * rebuilds whenever the registry fires any property change. For "context-menu" it lifts the
 * children of the Transforms and Machines categories to the top level; for "run-view" it uses the
 * registry items as they are; any other name leaves the tree unchanged. Syncing matches children
 * by name: entries missing from the new list are removed with their subtrees, matching ones
 * receive the new item, and new ones are inserted at their position. The same is then done
 * recursively for the children of categories and runnables. A full replacement suppresses the
 * root's own events and fires one "itemsReplaced" instead.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.RunRegistry;
import com.dalnono.elnero.runregistry.item.RunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;
import com.dalnono.elnero.util.ui.treelist.AbstractTreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RootRunProviderTreeListItem extends RunProviderTreeListItem {
    private static final Logger LOG = Logger.getLogger(RootRunProviderTreeListItem.class.getName());

    private static final String TRANSFORMS_NAME = "elnero.builtin.Transforms";
    private static final String MACHINES_NAME = "elnero.builtin.Machines";

    /**
     * Accepts every object; the actual filtering is left to the registry, which receives the
     * lowercased text for this component.
     */
    private final TextQuickFilter quickFilter = new TreeListQuickFilter();

    /**
     * Selects which registry items are fetched, which branch of updateChildren runs, and which
     * items pass isShowIn during syncing.
     */
    private final String _componentName;

    /**
     * True only inside updateChildrenAll, where the firePropertyChange override drops every event
     * this root fires.
     */
    private boolean _suppressEvents = false;

    public RootRunProviderTreeListItem(String componentName) {
        // root item
        super(null, new RootRunProviderItem(), 0);
        
        _componentName = componentName;
        
        // The property name is not checked, so any registry change starts a rebuild.
        RunRegistry.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateChildren();
            }
        });
    }


    public TextQuickFilter getQuickFilter() {
        return quickFilter;
    }

    protected void updateChildren() {
        // collect children of the interested component name
        RunRegistry registry = RunRegistry.getDefault();

        // Calls made while the registry is updating do nothing, so the tree reflects the registry
        // as it was at the last call made outside an update.
        if (!registry.isUpdating()) {
            LOG.log(Level.FINE, "{0} updateChildren", _componentName);
            List items = registry.getItems(_componentName);

            // In the context menu, only the children of the Transforms and Machines categories are
            // shown; every other top-level registry item is dropped.
            if ("context-menu".equals(_componentName)) {
                // filter machine and transform categories
                // in ctx menu they should "appear" to be "small" machines/transforms

                boolean updateTransforms = false;
                boolean updateMachines = false;

                // A tag from 1 to 50 that only marks the FINEST log lines of one call so that
                // calls can be told apart.
                int random = (int) ((Math.random() * 50) + 1);

                List<RunProviderItem> itemsInterleaved = new ArrayList<>();

                // transforms, if any
                for (Object object : items) {
                    // The registry list is cast item by item, so it must hold only RunProviderItem
                    // objects.
                    RunProviderItem item = (RunProviderItem) object;
                    if (TRANSFORMS_NAME.equals(item.getName())) {
                        if (item instanceof RunnableItem) {
                            RunnableItem runnableItem = (RunnableItem) item;
                            List transformsChildren = runnableItem.getChildren();
                            // A Transforms item with no children adds nothing here.
                            if (transformsFound(transformsChildren)) {
                                itemsInterleaved.addAll(transformsChildren);
                                updateTransforms = true;
                                LOG.log(Level.FINEST, "{0} updateTransforms", random);
                            }
                        }
                    }
                }
                // machines, if any
                for (Object object : items) {
                    // This second pass runs after the transforms pass, so machines always follow
                    // transforms in the menu whatever their order in the registry.
                    RunProviderItem item = (RunProviderItem) object;
                    if (MACHINES_NAME.equals(item.getName())) {
                        if (item instanceof RunnableItem) {
                            RunnableItem runnableItem = (RunnableItem) item;
                            List machinesChildren = runnableItem.getChildren();
                            // A lone "(No Machines)" child is not a machine, so the Machines
                            // category is kept as one entry with it beneath; real machines are
                            // flattened like the transforms.
                            if (noMachinesItemFound(machinesChildren)) {
                                itemsInterleaved.add(runnableItem);
                                updateMachines = true;
                                LOG.log(Level.FINEST, "{0} updateMachines", random);
                            } else if (machinesFound(machinesChildren)) {
                                itemsInterleaved.addAll(machinesChildren);
                                updateMachines = true;
                                LOG.log(Level.FINEST, "{0} updateMachines", random);
                            }
                        }
                    }
                }
                // update children, if found new runnable items
                if (updateTransforms || updateMachines) {
                    // Passes through the incremental or full path, depending on whether the tree
                    // already has children.
                    updateChildren(itemsInterleaved);
                    LOG.log(Level.FINEST, "{0} --UPDATE", random);
                } else {
                    // With no transforms and no machines, the empty list forces the
                    // full-replacement path and clears the menu.
                    updateChildren(Collections.EMPTY_LIST);
                    LOG.log(Level.FINEST, "{0} ----EMPTY", random);
                }
            } else if ("run-view".equals(_componentName)) {
                // In the run view, categories stay as they come, and their children are synced by
                // the recursion below.
                updateChildren(items);
            }
        }
    }

    private static boolean transformsFound(List<? extends RunProviderItem> transformsChildren) {
        return transformsChildren != null && !transformsChildren.isEmpty();
    }

    private static boolean machinesFound(List<? extends RunProviderItem> machinesChildren) {
        return machinesChildren != null && !machinesChildren.isEmpty();
    }

    // "(No Machines)" is NOT a machine!
    private static boolean noMachinesItemFound(List<? extends RunProviderItem> machinesChildren) {
        // True only for exactly one child with that name; for example, [No Machines, Lathe] gives
        // false and is flattened as machines.
        return machinesFound(machinesChildren)
                && machinesChildren.size() == 1
                && "elnero.builtin.(No Machines)".equals(machinesChildren.get(0).getName());
    }

    /**
     * An empty current tree or an empty new list goes through the event-suppressing full
     * replacement; otherwise the root fires its usual per-change events.
     */
    private void updateChildren(List<? extends RunProviderItem> runChildren) {
        LOG.log(Level.FINE, "updateChildren {0}", runChildren);
        if (getChildren().isEmpty() || runChildren.isEmpty()) {
            updateChildrenAll(runChildren);
        } else {
            updateChildrenIndividual(this, runChildren);
        }
    }

    private void updateChildrenAll(List<? extends RunProviderItem> runChildren) {
        LOG.log(Level.FINE, "updateChildrenAll {0}", runChildren);
        _suppressEvents = true;

        updateChildrenIndividual(this, runChildren);
        _suppressEvents = false;
        // Fired after the flag is cleared, so that this one event gets through the override.
        firePropertyChange("itemsReplaced", null, null);
    }

    @Override
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        // Only events fired by this root are dropped; nested items are separate objects that this
        // override does not affect.
        if (!_suppressEvents) {
            super.firePropertyChange(prop, oldValue, newValue);
        }
    }

    private void updateChildrenIndividual(AbstractTreeListItem listItem, List<? extends RunProviderItem> runChildren) {
        LOG.log(Level.FINE, "updateChildrenIndividual for {0}", listItem.getName());
        List listChildren = listItem.getChildren();

        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("Children:");
            for (Object object : listChildren) {
                TreeListItem treeItem = (TreeListItem) object;
                LOG.log(Level.FINE, "   {0}", treeItem.getName());
            }
        }

        // Remove old
        List<TreeListItem> removed = new ArrayList<>();
        // A child is kept only if a shown item has the same name; items hidden from this component
        // count as absent. A match reuses the tree item and swaps in the new run item.
        for (Object obj : listChildren) {
            TreeListItem listItemChild = (TreeListItem) obj;
            boolean found = false;
            for (RunProviderItem item : runChildren) {
                if (item.isShowIn(_componentName)) {
                    if (listItemChild.getName().equals(item.getName())) {
                        found = true;
                        ((RunProviderTreeListItem) listItemChild).setItem(item);
                        break;
                    }
                }
            }
            if (!found) {
                removed.add(listItemChild);
            }
        }
        for (TreeListItem item : removed) {
            LOG.log(Level.FINE, "Removed {0}", item.getName());
            // Removes the child's subtree first, then detaches the child from its parent here.
            removeRecursively(item);
            listItem.removeChild(item);
        }

        // Add new ones
        int index = 0;
        for (RunProviderItem item : runChildren) {
            if (item.isShowIn(_componentName)) {
                boolean found = false;
                for (Object obj : listChildren) {
                    TreeListItem listItemChild = (TreeListItem) obj;
                    if (listItemChild.getName().equals(item.getName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    int size = listItem.getChildren().size();
                    LOG.log(Level.FINE, "Adding {0} (index={1}, size={2})", new Object[]{item.getName(), index, size});
                    // This happens when the new list repeats a name already in the tree. For
                    // example, tree [A] and list [A, A, B] reach B with index 2 and size 1, so the
                    // duplicates are logged and B is inserted at 1.
                    if (size < index) {
                        LOG.severe("List item names must be unique, but found duplicate! Items:");
                        for (RunProviderItem runProviderItem : runChildren) {
                            LOG.log(Level.SEVERE, "   {0} ({1})", new Object[]{runProviderItem.getName(), runProviderItem.getClass().getSimpleName()});
                        }
                        index--;
                    }
                    // One level deeper than its parent; addNotify is called only after the item
                    // has been inserted.
                    RunProviderTreeListItem newItem = new RunProviderTreeListItem(listItem, item, listItem.getDepth() + 1);
                    listItem.addChild(newItem, index);
                    newItem.addNotify();
                }
                index++; // always increment, even if not added!
            }
        }

        // Reload
        listChildren = listItem.getChildren();

        updateChildrensChildren(listChildren);
    }

    private void updateChildrensChildren(List<TreeListItem> children) {
        for (TreeListItem child : children) {
            RunProviderTreeListItem item = (RunProviderTreeListItem) child;
            RunProviderItem runItem = item.getItem();
            // Children of items that are neither categories nor runnables are not synced.
            if (runItem instanceof RunCategoryItem) {
                RunCategoryItem categoryItem = (RunCategoryItem) runItem;
                updateChildrenIndividual(item, categoryItem.getChildren());
            } else if (runItem instanceof RunnableItem) {
                RunnableItem runnableItem = (RunnableItem) runItem;
                updateChildrenIndividual(item, runnableItem.getChildren());
            }
        }
    }

    /**
     * Notifies the item before its children, depth-first. It works on a copy of the child list
     * because the children are removed while it loops. It does not detach the item from its own
     * parent.
     */
    private void removeRecursively(TreeListItem item) {
        item.removeNotify();

        List children = new ArrayList(item.getChildren());
        for (Object object : children) {
            TreeListItem child = (TreeListItem) object;
            removeRecursively(child);
            item.removeChild(child);
        }
    }

    /**
     * Overriden for logging.
     *
     * @param listener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        LOG.log(Level.FINE, "Add listener to {0}: {1}", new Object[]{_componentName, listener});
    }

    /**
     * Overriden for logging.
     *
     * @param listener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        LOG.log(Level.FINE, "Rmove listener from {0}: {1}", new Object[]{_componentName, listener});
    }

    private class TreeListQuickFilter implements TextQuickFilter {
        /**
         * Kept in lowercase; null is stored as an empty string.
         */
        private String filterText = "";

        @Override
        public String getText() {
            return filterText;
        }

        @Override
        public void setText(String text) {
            this.filterText = text != null ? text.toLowerCase() : "";
            // Sent to the registry under this component's name, so each component keeps its own
            // filter.
            RunRegistry.getDefault().setFilterText(_componentName, filterText);
        }

        @Override
        public boolean accept(Object o) {
            // Hides nothing on the list side.
            return true;
        }
    }

}
