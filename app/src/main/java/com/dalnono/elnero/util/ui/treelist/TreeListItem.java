package com.dalnono.elnero.util.ui.treelist;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Item that can be displayed in a
 * {@link com.dalnono.elnero.util.ui.treelist.TreeListPanel TreeListPanel}.
 *
 */
public interface TreeListItem {

    /**
     * Fired when a child is added. Event.OldValue = previous children. Event.NewValue = new children. 
     */
    public String PROP_CHILD_ADDED = "childAdded";
    /**
     * Fired when a child is removed. Event.OldValue = previous children. Event.NewValue = new children.
     */
    public String PROP_CHILD_REMOVED = "childRemoved";
    /**
     * Fired when children are replaced. Event.OldValue = previous children. Event.NewValue = new children.
     */
    public String PROP_ITEMS_REPLACED = "itemsReplaced";
    /**
     * Fired when the "expanded" property changes from true to false or vice versa.
     */
    public String PROP_EXPAND = "expandedChanged";
    /**
     * The display name, description or icon has changed.
     */
    public String PROP_CHANGED = "changed";
    /**
     * The selected property has changed.
     */
    public static final String PROP_SELECTED = "selected";
    
    /**
     * Counterpart of removeNotify. The order of these lifecycle calls is set by the callers.
     */
    public void addNotify();
    
    public void removeNotify();
    
    /**
     * Get the internal name of the item.
     *
     * @return The internal name of the item.
     */
    public String getName();

    /**
     * Get the name to be used for displaying this item in the list.
     *
     * @return The name to be used for displaying this item in the list.
     */
    public String getDisplayName();

    /**
     * Get the description to be used for displaying extra info about this item.
     *
     * @return The description of the item.
     */
    public String getDescription();

    /**
     * Get the depth off this item in the list. The depth determines the amount
     * of indenting the item will receive. Items with a depth of 0 will have no
     * indenting.
     *
     * @return The depth of the item.
     */
    public int getDepth();

    /**
     * Set whether or not the item is expanded. Only affects display when the
     * item has children.
     *
     * @param expand True if the item is expanded, false is it is collapsed.
     */
    public void setExpanded(boolean expand);

    /**
     * Whether or not the item is expanded.
     *
     * @return True if the item is expanded, false is it is collapsed.
     */
    public boolean isExpanded();

    /**
     * By default, should this item be expanded?
     *
     * @return True is the item should be expanded by default, else false.
     */
    public boolean isExpandedByDefault();

    /**
     * Tell this item that it's selected or no longer selected.
     * @param selected true if it's selected else false.
     */
    public void setSelected(boolean selected);
    
    /**
     * Is this item currently selected?
     * @return true if it's selected else false.
     */
    public boolean isSelected();
    
    /**
     * The icon to display (for normal state, not the hover state).
     *
     * @return The icon to display.
     */
    public Icon getIcon();

    /**
     * The prefix to use for UI related keys (L&F only, not actions...). Null is
     * OK.
     *
     * @return The prefix to use or null if no custom laf needed.
     */
    public String getLafPrefix();

    /**
     * Get the parent of the current item. An ItemList (treeList) as a parent of
     * null and the getParent().getAsList() will always return one item (it self)
     *
     * @return The parent of this item.
     */
    public TreeListItem getParent();

    /**
     * Check if the item should be visible.
     *
     * @return Whether or not the item should be visible.
     */
    public boolean isVisible();

    /**
     * Add a child.
     *
     * @param item The child to be added.
     * @param index The index where the child should be added.
     */
    public void addChild(TreeListItem item, int index);

    /**
     * Remove a child.
     *
     * @param item The item that should be removed from the children.
     */
    public void removeChild(TreeListItem item);

    /**
     * Get the list of children of this item.
     *
     * @return Children of this item.
     */
    public List<TreeListItem> getChildren();

    /**
     * Flatten the hierarchal item (list with children etc.) into a linear list.
     * When flattening it should include the visible property of the children
     * (that is, a children should only be included if isExpanded() and
     * parent.isVisible()). The itemList should always be included at index 0.
     *
     * @return The flattened list.
     */
    public List<TreeListItem> getAsList();

    /**
     * Get the default action of the item. The default action is the action to
     * take when the item is double clicked.
     *
     * @return The default action.
     */
    public Action getDefaultAction();

    /**
     * Get a list of context actions. This list is used to populate the context
     * menu. The contents can be split with null objects. OR  the actions can be
     * logically grouped in sub lists.
     *
     * @return The list of context actions.
     */
    public List<Action> getContextActions();
    
    
    /**
     * Get the list of toolbar actions. 
     * This list is used to make the buttons appear in the toolbar of the panel. 
     * 
     * @return The list of toolbar actions or null if you wish not to have the panel toolbar showing.
     */
    public List<Action> getToolbarActions();

    /**
     * Does this item want a small description panel appended to the child items
     * (controlled by the parent item).
     *
     * @return True if it should have a description panel appended to its
     * children, else false.
     */
    public boolean mayShowDescription();
    
    /**
     * Does the node remember the current page after a refresh
     * @return true if it does else false.
     */
    public boolean isRemeberPage();

    public void addPropertyChangeListener(PropertyChangeListener pcl);

    public void removePropertyChangeListener(PropertyChangeListener pcl);
}
