/*
 * A mutable MenuViewItem that holds a name, label, description, child items and an optional Swing
 * action, plus help and settings listeners that the caller sets after construction. A leaf is
 * built around an Action and a branch around an array of children. The action cannot be replaced
 * later, but setDisplayName and setDescription copy their text into it, so a menu item built from
 * the action shows the same label and tooltip.
 */
package com.dalnono.elnero.util.ui.menu;

import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class BasicMenuViewItem extends MenuViewItem {
    private String _name;
    private String _displayName;
    private String _description;
    private Action _action;
    /**
     * The menu factory reads its length, so it must not be null; an empty array marks a leaf.
     */
    private MenuViewItem[] _children;
    private ActionListener _helpAction;
    private ActionListener _settingsAction;
    
    public BasicMenuViewItem(Action action) {
        this(new MenuViewItem[0], action);
    }
    
    public BasicMenuViewItem(MenuViewItem[] children) {
        this(children, null);
    }

    private BasicMenuViewItem(MenuViewItem[] children, Action action) {
        _action = action;
        _children = children;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setSettingsAction(ActionListener action) {
        _settingsAction = action;
    }

    @Override
    public ActionListener getSettingsAction() {
        return _settingsAction;
    }
    
    @Override
    public Action getAction() {
        return _action;
    }

    @Override
    public MenuViewItem[] getChildren() {
        return _children;
    }
    
    public void setChildren(MenuViewItem[] children){
        _children = children;
    }

    /**
     * Falls back to the name when no display name was set, so the label is null only when both are
     * null.
     */
    @Override
    public String getDisplayName() {
        if(_displayName == null)
            return getName();
        return _displayName;
    }
    
    @Override
    public String getDescription() {
        return _description;
    }

    public void setDisplayName(String name) {
        _displayName = name;
        if(_action != null)
            _action.putValue(AbstractAction.NAME, name);
    }
    
    public void setDescription(String value) {
        _description = value;
        if(_action != null)
            _action.putValue(AbstractAction.SHORT_DESCRIPTION, value);
    }

    @Override
    public ActionListener getHelpAction() {
        return _helpAction;
    }
    
    public void setHelpAction(ActionListener action) {
        _helpAction = action;
    }
}
