package com.dalnono.elnero.util.ui.menu;

import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * A node of a menu tree, turned into Swing menus by {@link MenuViewFactory}: a leaf carries an
 * Action, a submenu carries children. Help and settings actions add small buttons to the item.
 */
public abstract class MenuViewItem {

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract String getDescription();

    public abstract Action getAction();

    /**
     * Never null; a leaf returns an empty array.
     */
    public abstract MenuViewItem[] getChildren();

    public abstract ActionListener getHelpAction();

    public abstract ActionListener getSettingsAction();
}
