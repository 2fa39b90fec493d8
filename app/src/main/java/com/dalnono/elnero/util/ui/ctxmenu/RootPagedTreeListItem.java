/*
 * Keeps a path (branch) of item names into the wrapped tree and exposes only the items on that
 * path's page, each wrapped as childless, so the list shows one level at a time. doForward either
 * runs a clicked item's default action or appends its name and opens its page. doBack removes
 * names, and both rebuild the page and fire itemsReplaced. The leading part of the branch that is
 * marked as remembered is stored in module preferences and restored by the constructor. Child
 * changes in the tree become either a full replacement or a one-row event.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItemEvent;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Action;

import org.openide.util.NbPreferences;

class RootPagedTreeListItem extends PagedTreeListItem {

    private static final Logger LOG = Logger.getLogger(RootPagedTreeListItem.class.getName());
    
    private static final String PREF_CTX_BRANCH = "elnero.ctxmenu.branch";
    
    /**
     * Names followed down from the root, matched against getName; getChildren trims names that no
     * longer lead to a non-empty child list.
     */
    private final LinkedList<String> _branch = new LinkedList<String>();
    /**
     * The saved part of the branch, always a leading part of it. It grows only while it equals the
     * whole branch and the new page remembers itself, and doBack cuts it back; for example, with
     * branch [a, b] and saved [a], going forward to c leaves saved as [a].
     */
    private final LinkedList<String> _persistedBranch = new LinkedList<String>();
    /**
     * Display names keyed by item name, filled by getChildren and doForward for the back button
     * label.
     */
    private final Map<String, String> _branchDisplayNames = new HashMap<String, String>();
    /**
     * Cached page of wrappers; null means the next getChildren rebuilds it.
     */
    private List<TreeListItem> _children;

    public RootPagedTreeListItem(TreeListItem treeListRoot) {
        super(treeListRoot);
        loadBranch();
    }

    @Override
    public void removeNotify() {
        // Clearing the cache calls removeNotify on each wrapper, so the next getChildren builds
        // fresh ones.
        setChildren(null);
        super.removeNotify();
    }
    
    
    public LinkedList<String> getBranch(){
        getChildren(); // To make sure any necessary pops have happened
        return _branch;
    }
    
    public String getBranchDisplayName(String branchName){
        return _branchDisplayNames.get(branchName);
    }
    
    public List<TreeListItem> getSuperChildren() {
        return super.getChildren();
    }
    
    /**
     * Walks the branch down from the wrapped root, taking at each level the first child whose name
     * matches and whose child list is not empty. The walk stops at the first name that fails, and
     * the branch is cut to the levels that matched. For example, if in branch [a, b] only a
     * qualifies, the depth is 1, the branch becomes [a] and the page shows a's children.
     */
    @Override
    public List<TreeListItem> getChildren() {
        if (_children == null) {
            List<TreeListItem> children = super.getChildren();
            
            int depth = 0;

            for (String itemName : _branch) {
                boolean found = false;
                for (TreeListItem child : children) {
                    if (itemName.equals(child.getName())) {
                        _branchDisplayNames.put(itemName, child.getDisplayName());
                        List<TreeListItem> nestedChildren = child.getChildren();
                        if (!nestedChildren.isEmpty()) {
                            children = nestedChildren;
                            found = true;
                            break;
                        }
                    }
                }
                if(found) {
                    depth++;
                } else {
                    break;
                }
            }
            while(_branch.size() > depth){
                _branch.removeLast();
            }
            // Each wrapper gets its 1-based position on the page.
            children = makeChildless(children);
            setChildren(children);
        }
        return _children;
    }

    public List<TreeListItem> makeChildless(List<TreeListItem> items){
        List<TreeListItem> childlessItems = new ArrayList<TreeListItem>();
        int listIndex = 1;
        for (TreeListItem item : items) {
            childlessItems.add(new ChildlessTreeListItem(item, listIndex));    
            listIndex++;
        }
        return childlessItems;
    }
    
    @Override
    public List<TreeListItem> getAsList() {
        // Only the root and the current page are returned, not the full tree.
        List<TreeListItem> list = new ArrayList<TreeListItem>();
        list.add(this);
        list.addAll(getChildren());
        return list;
    }

    /**
     * Acts only on mouse releases: the left button goes forward into the item, and any other
     * button goes back one level.
     */
    public void onClicked(TreeListItem item, MouseEvent event) {
        if(event.getID() != MouseEvent.MOUSE_RELEASED) {
            return;
        }
        
        boolean leftClicked = event.getButton() == MouseEvent.BUTTON1;
        if(leftClicked) {
            doForward(item);
        } else {
            doBack();
        }
    }
    
    public void doForward(TreeListItem item){
        if(item != null){
            // An item with a default action closes the popup and then runs that action with a null
            // event, leaving the branch unchanged.
            Action action = item.getDefaultAction();
            if(action != null){
                WindowPopupManager.getInstance().close();
                action.actionPerformed(null);
            } else {
                String section = item.getName();
                // Once a page that does not remember itself is entered, the saved part stops
                // matching the branch, so deeper pages are not saved either.
                if(_persistedBranch.size() == _branch.size() && item.isRemeberPage()){
                    _persistedBranch.add(section);
                }
                _branch.add(section);
                _branchDisplayNames.put(section, item.getDisplayName());
                // Going forward into the page named Search Results extends the branch but writes
                // nothing to preferences.
                if(!"Search Results".equals(item.getName())){
                    saveBranch();
                }
                setChildren(null);
                fireItemsReplaced(true);
            }
        }
    }
    
    public void doBackCompletely() {
        int count = _branch.size();
        doBack(count);
    }

    /**
     * Removes up to count names from the end and ignores the rest once the top is reached. If the
     * saved part is then longer than the branch, it is reset to the branch. Nothing is saved or
     * fired when no name was removed, for example with a count of 0 or at the top level.
     */
    public void doBack(int count) {
        boolean didBack = false;
        for(int i = 0; i < count; i++) {
            if(!_branch.isEmpty()){
                _branch.removeLast();
                if (_persistedBranch.size() > _branch.size()) {
                    _persistedBranch.clear();
                    _persistedBranch.addAll(_branch);
                }
                didBack = true;
            }
        }
        if(didBack){
            saveBranch();
            setChildren(null);
            fireItemsReplaced(false);
        }        
    }
    
    public void doBack(){
        doBack(1);
    }

    private void fireItemsReplaced(Boolean slideLeft) {
        // Callers pass true when going forward, false when going back, and null for changes in the
        // tree; null is sent as a null new value.
        firePropertyChange("itemsReplaced", null, slideLeft == null ? null : new TreeListItemEvent(this, slideLeft));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        boolean added = "childAdded".equals(propName);
        boolean removed = "childRemoved".equals(propName);
        if(added || removed) {
            int depthBefore = _branch.size();
            // Read before the cache is cleared, so oldChildren keeps the page as it was.
            List<TreeListItem> oldChildren = getChildren();
            setChildren(null);
            List<TreeListItem> newChildren = getChildren();
            int depthAfter = _branch.size();
            
            // The branch depth changed, so replace all the items
            if(depthBefore != depthAfter) {
                fireItemsReplaced(null);
            } else if(oldChildren.size() != newChildren.size()) {
                // Fire a partial change instead of replacing all the items.
                TreeListItemEvent event = (TreeListItemEvent) evt.getNewValue();
                int childIndex = event.getChildIndex();
                TreeListItem item;
                if(added) {
                    if(childIndex >= newChildren.size()) {
                        fireItemsReplaced(null);
                        return;
                    }
                    item = newChildren.get(childIndex);
                } else {
                    if(childIndex >= oldChildren.size()) {
                        fireItemsReplaced(null);
                        return;
                    }
                    item = oldChildren.get(childIndex);
                }
                TreeListItemEvent treeListItemEvent = new TreeListItemEvent(item, childIndex, childIndex + 1);
                firePropertyChange(evt.getPropertyName(), null, treeListItemEvent);
            }
        }
    }

    /**
     * Reads the stored list string (empty by default), drops null or empty names, and makes the
     * live branch equal to the saved one.
     */
    private void loadBranch(){
        Preferences prefs = getPrefs();
        String str = prefs.get(PREF_CTX_BRANCH, "");
        List<String> branch = StringUtilities.listFromString(str);
        _persistedBranch.clear();
        for (String section : branch) {
            if(!StringUtilities.isNullOrEmpty(section)){
                _persistedBranch.add(section);
            }
        }
        _branch.clear();
        _branch.addAll(_persistedBranch); // start out persisting it all
    }
    
    private void saveBranch(){
        Preferences prefs = getPrefs();
        // Only the saved part is written, not the whole branch.
        String str = StringUtilities.listToString(_persistedBranch);
        prefs.put(PREF_CTX_BRANCH, str);
    }
    
    /**
     * Protected so a subclass can supply another preferences node.
     */
    protected Preferences getPrefs(){
        return NbPreferences.forModule(getClass());
    }
    
    /**
     * Old wrappers get removeNotify before the new ones get addNotify, so a wrapper is subscribed
     * only while it is on the current page.
     */
    private void setChildren(List<TreeListItem> children) {
        LOG.log(Level.FINE, "Old children: {0}", this._children);
        if (_children != null) {
            for (TreeListItem item : _children) {
                item.removeNotify();
            }
        }

        this._children = children;

        LOG.log(Level.FINE, "New children: {0}", this._children);
        if (this._children != null) {
            for (TreeListItem item : this._children) {
                item.addNotify();
            }
        }
    }
}
