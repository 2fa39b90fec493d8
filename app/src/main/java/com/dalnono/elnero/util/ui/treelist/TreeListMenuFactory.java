/*
 * Builds the context menu for a set of tree-list items. It takes the union of their context
 * actions, removes duplicates, and sorts them by PositionActionComparator. Each action is wrapped
 * so it runs with the whole item collection as its event source. A Descriptions submenu follows,
 * which switches TreeListSettings between hidden, single-line and multi-line descriptions.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class TreeListMenuFactory {
    /**
     * A separator goes before any action whose "separate" value, read through the wrapper from the
     * original action, is Boolean true, except the first action; one more goes before the submenu
     * only when there are actions. Example: [a, b(separate), c] gives a, separator, b, c,
     * separator, Descriptions.
     */
    public static JPopupMenu createPopup(Collection<TreeListItem> items) {
        JPopupMenu menu = new JPopupMenu();
        List<Action> actions = getActions(items);
        actions = wrap(items, actions);
        
        int actionNum = 0;
        for (Action action : actions) {
            if(actionNum > 0) {
                Boolean separate = (Boolean) action.getValue("separate");
                if (separate != null && separate) {
                    menu.addSeparator();
                }
            }
            menu.add(action);
            actionNum++;
        }
        
        if (!actions.isEmpty()) {
            menu.addSeparator();
        }
        JMenu subMenu = new JMenu("Descriptions");
        subMenu.add(new HideDescriptionsAction());
        subMenu.add(new ShowDescriptionsAction(true));
        subMenu.add(new ShowDescriptionsAction(false));
        menu.add(subMenu);
        
        return menu;
    }
    
    private static List<Action> getActions(Collection<TreeListItem> items) {
        List<Action> actions = new ArrayList<>();
        for (TreeListItem item : items) {
            for(Action action : item.getContextActions()) {
                // contains uses equals, so an action shared by several items appears once: items
                // with [x, y] and [y, z] give x, y, z before sorting.
                if (!actions.contains(action)) {
                    actions.add(action);
                }
            }
        }
        Collections.sort(actions, new PositionActionComparator());
        return actions;
    }
    
    private static List<Action> wrap(Collection<TreeListItem> items, List<Action> actions) {
        List<Action> wrapped = new ArrayList<>();
        for (Action action : actions) {
            // A null entry stays null at the same position.
            if (action == null) {
                wrapped.add(null);
            }
            else {
                wrapped.add(new WrappedAction((String) action.getValue(Action.NAME), items, action));
            }
        }
        return wrapped;
    }
    
    private static class WrappedAction extends AbstractAction {
        private final Collection<TreeListItem> _items;
        private final Action _action;
        
        public WrappedAction(String name, Collection<TreeListItem> items, Action action) {
            super(name);
            
            _items = items;
            _action = action;
        }

        /**
         * Every value, including NAME, the icon and the separate flag, is read from the wrapped
         * action on each call rather than from this wrapper.
         */
        @Override
        public Object getValue(String key) {
            return _action.getValue(key);
        }

        @Override
        public boolean isEnabled() {
            return _action.isEnabled();
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The source is replaced with a fresh list copy of the items, made when the action
            // fires, so the delegate receives the selected items instead of the menu item that
            // triggered it.
            e.setSource(new ArrayList<>(_items));
            _action.actionPerformed(e);
        }
    }
    
    private static class HideDescriptionsAction extends AbstractAction {
        public HideDescriptionsAction() {
            super("Hide");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Changes the shared TreeListSettings instance rather than anything on the selected
            // items.
            TreeListSettings settings = TreeListSettings.getInstance();
            settings.hideDescriptions();
        }
    }
    
    private static class ShowDescriptionsAction extends AbstractAction {
        private final boolean _singleLine;
        
        public ShowDescriptionsAction(boolean singleLine) {
            // true builds the Single Line entry and false the Multi Line entry, and the same flag
            // picks the matching settings call.
            super(singleLine ? "Single Line" : "Multi Line");
            _singleLine = singleLine;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            TreeListSettings settings = TreeListSettings.getInstance();
            if (_singleLine) {
                settings.showSingleLineDescriptions();
            }
            else {
                settings.showMultiLineDescriptions();
            }
        }
    }
}
