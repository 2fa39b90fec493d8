/*
 * Adapts a run registry item into a row of a tree list, forwarding display text, description, icon
 * and look-and-feel prefix to whichever item is current. While the row is attached, addNotify and
 * removeNotify keep one property listener on the item, and each item change makes the row fire a
 * change at its own list index. Row actions are built on every call from the item's kind and
 * capabilities. Context actions are wrapped so they receive the selected rows' run items rather
 * than the rows themselves.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.util.ui.treelist.AbstractTreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.Utilities;

/**
 * Tree row wrapping a RunProviderItem; display values and actions come from the current item,
 * which setItem can swap.
 */
class RunProviderTreeListItem extends AbstractTreeListItem {
    /**
     * At FINE level this logger enables the attach and detach messages and the subtree dump in
     * toString.
     */
    private static final Logger LOG = Logger.getLogger(RunProviderTreeListItem.class.getName());
    
    /**
     * Every display getter and action builder reads this at call time, so a swap through setItem
     * shows up on the next call.
     */
    private RunProviderItem _item;
    /**
     * Non-null only between addNotify and removeNotify; setItem also uses null here to mean the
     * row is detached.
     */
    private PropertyChangeListener _itemListener;

    public RunProviderTreeListItem(TreeListItem parent, RunProviderItem item, int depth) {
        // Name and initial expansion come from the first item only; setItem does not update them.
        super(parent, item.getName(), depth, item.isExpandedByDefault());
        _item = item;
    }

    /**
     * Idempotent: at most one listener is attached while the row is live.
     */
    public void addNotify() {
        if(LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "addNotify {0} {1}", new Object[]{this, getName()});
        if (_itemListener == null) {
            _itemListener = new ItemChangeListener();
            _item.addPropertyChangeListener(_itemListener);
        }
    }

    @Override
    public void removeNotify() {
        if(LOG.isLoggable(Level.FINE))
            LOG.log(Level.FINE, "removeNotify {0} {1}", new Object[]{this, getName()});
        // Calling removeNotify without a prior addNotify does nothing.
        if (_itemListener != null) {
            _item.removePropertyChangeListener(_itemListener);
            _itemListener = null;
        }
    }

    /**
     * A live row moves its listener from the old item to the new one.
     */
    public void setItem(RunProviderItem item) {
        // On a detached row only the reference changes, and addNotify later attaches the listener
        // to the new item.
        if (_itemListener != null) {
            _item.removePropertyChangeListener(_itemListener);
            item.addPropertyChangeListener(_itemListener);
        }
        _item = item;
    }

    public RunProviderItem getItem() {
        return _item;
    }

    @Override
    public String getDisplayName() {
        return _item.getDisplayName();
    }

    @Override
    public String getDescription() {
        return _item.getDescription();
    }

    @Override
    public Icon getIcon() {
        return _item.getIcon();
    }

    @Override
    public String getLafPrefix() {
        return _item.getLafPrefix();
    }

    public boolean isRemeberPage() {
        return _item.isRememberPage();
    }

    @Override
    public Action getDefaultAction() {
        // Categories get null even when they are runnable, because that test comes first. A
        // runnable item whose canRun is false also gets null. Any other item gets a non-null
        // action that does nothing.
        Action action = null;
        if (!(_item instanceof RunCategoryItem)) {
            if (_item instanceof RunnableItem) {
                RunnableItem runnable = (RunnableItem) _item;
                if (runnable.canRun()) {
                    action = new ToolbarRunAction(runnable);
                }
            } else {
                action = new DoNothingAction();
            }
        }
        return action;
    }

    @Override
    public List<Action> getContextActions() {
        // Wrapped so the target action receives run items instead of tree rows.
        List<Action> wrappedActions = new ArrayList<>();
        if(_item instanceof RunnableItem){
            RunnableItem runnableItem = (RunnableItem) _item;
            if(runnableItem.canRun())
                wrappedActions.add(new WrappedAction(ContextRunAction.getInstance()));
            if(runnableItem.hasSettings())
                wrappedActions.add(new WrappedAction(ContextSettingsAction.getInstance()));
        }
        // The item's own context actions follow the built-in ones, so for an item that can run,
        // the first entry is the run action.
        for(Action action : _item.getContextActions()){
            wrappedActions.add(new WrappedAction(action));
        }
        return wrappedActions;
    }

    @Override
    public List<Action> getToolbarActions() {
        List<Action> actions;
        // For an item that is not runnable, the item's own list is returned unchanged.
        actions = _item.getToolbarActions();

        // Copied before adding, so the item's own toolbar list is not modified.
        if (_item instanceof RunnableItem) {
            RunnableItem runnable = (RunnableItem) _item;
            actions = new ArrayList<>(_item.getToolbarActions());
            if(runnable.canRun()){
                // Categories run all their children.
                if(runnable instanceof RunCategoryItem)
                    actions.add(new ToolbarRunAllAction((RunCategoryItem) runnable));
                else
                    actions.add(new ToolbarRunAction(runnable));
            }
            // Built-in toolbar actions are appended after the item's own actions, in a fixed
            // order: run, settings, config, help, favorite.
            if(runnable.hasSettings())
                actions.add(new ToolbarShowSettingsAction(runnable));
            if(runnable.hasConfig())
                actions.add(new ToolbarShowConfigAction(runnable));
            if(runnable.hasHelp())
                actions.add(new ToolbarShowHelpAction(runnable));
            if(runnable.canFavorite())
                actions.add(new ToolbarFavoriteAction(runnable));
        }

        return actions;
    }
    
    @Override
    public String toString() {
        // The full indented subtree dump is built only when FINE logging is on.
        if(LOG.isLoggable(Level.FINE)){
            StringBuilder sb = new StringBuilder();
            // Each depth level adds two spaces, so a row at depth 2 starts with four. Children add
            // their own lines through their toString, so a FINE dump covers the whole subtree.
            for (int i = 0; i < getDepth(); i++) {
                sb.append("  ");
            }
            sb.append(getName());
            sb.append(": ");
            sb.append(getDisplayName());
            sb.append(" (");
            sb.append(_item.getClass());
            sb.append(")");
            sb.append("\n");
            for (TreeListItem item : getChildren()) {
                sb.append(item);
            }
            return sb.toString();
        }
        return super.toString();
    }
    
    /**
     * Delegates every property to the wrapped action and replaces the event source list of tree
     * rows with their run items.
     */
    private static class WrappedAction extends AbstractAction {
        private final Action _action;

        public WrappedAction(Action action) {
            // The name is read from the wrapped action, and the cast expects its NAME value to be
            // a String or null.
            this((String) action.getValue(NAME), action);
        }

        public WrappedAction(String name, Action action) {
            super(name);
            _action = action;
        }

        @Override
        public Object getValue(String key) {
            // Every key, NAME included, is read from the wrapped action, so the name given to
            // super is never returned from here.
            return _action.getValue(key);
        }

        @Override
        public boolean isEnabled() {
            return _action.isEnabled();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The source must be a List whose elements are all RunProviderTreeListItem; any other
            // element type fails the cast.
            List treeItems = (List) e.getSource();
            List<RunProviderItem> runItems = new ArrayList<>();
            for(Object item: treeItems){
                TreeListItem treeListItem = (TreeListItem) item;
                RunProviderItem runItem = ((RunProviderTreeListItem) treeListItem).getItem();
                runItems.add(runItem);
            }
            // The event is changed in place, so after this call its source is the list of run
            // items.
            e.setSource(runItems);

            _action.actionPerformed(e);
        }

        @Override
        public int hashCode() {
            // Hashes with the wrapped action so that it agrees with equals.
            return _action.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality follows the wrapped action, so two wrappers of one action are equal.
            if(obj instanceof WrappedAction){
                WrappedAction other = (WrappedAction) obj;
                // compareObjects also accepts null on either side.
                return Utilities.compareObjects(_action, other._action);
            }
            return false;
        }
    }
    
    private class ItemChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            RunProviderTreeListItem item = RunProviderTreeListItem.this;
            // A property change on the item refreshes only this row's position in the list.
            fireChanged(item, -1, getListIndex(item));
        }
    }

    /**
     * Gives items that are neither categories nor runnable a non-null default action that has no
     * effect.
     */
    private static class DoNothingAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
    
}
