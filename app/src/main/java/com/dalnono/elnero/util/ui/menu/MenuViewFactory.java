/*
 * Turns a tree of MenuViewItem nodes into Swing menus, filling either a JMenu or a JPopupMenu
 * through two lazily created shared factories. Both walk the top-level nodes, adding a separator
 * for each null entry and passing every other node to createItem, which recurses through
 * populateMenu for nodes with children. Nodes with a settings listener, a help listener or a
 * repeatable action get small icon buttons. createSecondaryActions builds these buttons, and
 * MultiActionMenu or MultiActionMenuItem draws them beside the label.
 */
package com.dalnono.elnero.util.ui.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;

public abstract class MenuViewFactory<T> {

    /**
     * Property key read from a node's action. The check compares by identity, so only the
     * Boolean.TRUE instance counts; store Boolean.TRUE or Boolean.valueOf(true).
     */
    public static String ACTION_CAN_REPEAT = "elnero.canRepeat"; // NOI18N
    private static DefaultMenuViewFactory _menu;
    private static DefaultPopupViewFactory _popup;

    /**
     * One shared instance serves as the timer button on every repeatable item.
     */
    private static final TimerAction _timer = new TimerAction();

    /**
     * Created on the first call and returned as the same instance afterwards.
     */
    public static MenuViewFactory<javax.swing.JMenu> menu() {
        if (_menu == null) {
            _menu = new DefaultMenuViewFactory();
        }
        return _menu;
    }

    public static MenuViewFactory<javax.swing.JPopupMenu> popup() {
        if (_popup == null) {
            _popup = new DefaultPopupViewFactory();
        }
        return _popup;
    }

    public abstract void populate(T menu, MenuViewItem[] nodes);

    protected void populateMenu(javax.swing.JMenu menu, MenuViewItem[] nodes) {
        for (MenuViewItem node : nodes) {
            if (node == null) { //null nodes become separators
                menu.addSeparator();
            }
            else {
                menu.add(createItem(node));
            }
        }
    }

    /**
     * Children take precedence over the action. A node with any children becomes a submenu, which
     * is upgraded to a MultiActionMenu with secondary buttons only when the node has a settings
     * listener. A childless node with an action becomes a MultiActionMenuItem labelled by that
     * action, and any other node becomes a plain item showing its display name.
     */
    protected javax.swing.JMenuItem createItem(MenuViewItem node) {
        MenuViewItem[] children = node.getChildren();

        javax.swing.JMenuItem item;
        if (children.length > 0) {
            javax.swing.JMenu menu;
            if(node.getSettingsAction() == null){
                menu = new javax.swing.JMenu(node.getDisplayName());
            }else{
                MultiActionMenu m = new MultiActionMenu(
                        node.getDisplayName(),
                        createSecondaryActions(node)
                );
                menu = m;
            }
            populateMenu(menu, children);
            item = menu;
        } else if (node.getAction() != null) {
            item = new MultiActionMenuItem(node.getAction(), createSecondaryActions(node));
        } else {
            item = new javax.swing.JMenuItem(node.getDisplayName());
        }
        item.setToolTipText(node.getDescription());
        return item;
    }

    /**
     * Counts first so the array has no empty slots, then fills it in a fixed order of settings,
     * timer, help. A node with settings and help but no repeat flag yields [Settings, Help], and a
     * node with none of them yields an empty array.
     */
    private static javax.swing.Action[] createSecondaryActions(MenuViewItem node) {
        int count = 0;
        javax.swing.Action action = node.getAction();
        java.awt.event.ActionListener settingsAction = node.getSettingsAction();
        java.awt.event.ActionListener helpAction = node.getHelpAction();

        if (settingsAction != null) {
            count++;
        }
        if (action != null && action.getValue(ACTION_CAN_REPEAT) == Boolean.TRUE) {
            count++;
        }
        if(helpAction != null) {
            count++;
        }

        javax.swing.Action[] actions = new javax.swing.Action[count];
        int index = 0;

        if (settingsAction != null) {
            actions[index] = new SettingsAction(settingsAction);
            index++;
        }
        if (action != null && action.getValue(ACTION_CAN_REPEAT) == Boolean.TRUE) {
            actions[index] = _timer;
            index++;
        }
        if (helpAction != null) {
            actions[index] = new HelpAction(helpAction);
            index++;
        }

        return actions;
    }

    private static class DefaultMenuViewFactory extends MenuViewFactory<javax.swing.JMenu> {
        @Override
        public void populate(javax.swing.JMenu menu, MenuViewItem[] nodes) {
            populateMenu(menu, nodes);
        }
    }

    /**
     * Repeats the separator loop of populateMenu because a JPopupMenu is not a JMenu.
     */
    private static class DefaultPopupViewFactory extends MenuViewFactory<javax.swing.JPopupMenu> {
        @Override
        public void populate(javax.swing.JPopupMenu menu, MenuViewItem[] nodes) {
            for (MenuViewItem node : nodes) {
                if (node == null) {
                    menu.addSeparator();
                }
                else {
                    menu.add(createItem(node));
                }
            }
        }
    }

    /**
     * Wraps a plain listener as an Action so it can be drawn as a button. The icon is stored as an
     * Image, which the multi-action components cast back when painting.
     */
    private static class SettingsAction extends AbstractAction{
        private final java.awt.event.ActionListener _action;

        public SettingsAction(java.awt.event.ActionListener action) {
            super("Settings"); //NOI18N
            _action = action;
            putValue(AbstractAction.SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/util/ui/menu/Config.png")); //NOI18N
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            _action.actionPerformed(e);
        }
    }

    /**
     * When pressed, shows an information dialog through the platform dialog displayer.
     */
    private static class TimerAction extends AbstractAction {

        public TimerAction() {
            super("Timer"); //NOI18N
            putValue(AbstractAction.SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/actions/Clock.png")); //NOI18N
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            NotifyDescriptor nd = new NotifyDescriptor.Message("You had to try...", NotifyDescriptor.INFORMATION_MESSAGE); //NOI18N
            DialogDisplayer.getDefault().notify(nd);
        }
    }

    private static class HelpAction extends AbstractAction{
        private final java.awt.event.ActionListener _action;

        public HelpAction(java.awt.event.ActionListener action) {
            super("Help"); //NOI18N
            _action = action;
            putValue(AbstractAction.SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/util/ui/menu/Help.png")); //NOI18N
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            _action.actionPerformed(e);
        }
    }

}
