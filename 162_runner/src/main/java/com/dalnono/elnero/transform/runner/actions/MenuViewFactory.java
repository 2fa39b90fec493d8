/*
 * Builds Swing menus from arrays of TransformMenuFactory.Item, filling either a JMenu or a
 * JPopupMenu through two lazily created shared factory instances. Each entry becomes a separator
 * (null), a submenu (it has children, built recursively), a MultiActionMenuItem (it has an action)
 * or a plain labelled item. Action items also get a row of secondary icon actions for settings,
 * repeat timer and help, chosen from the item's URLs and its action's repeat flag. Those secondary
 * actions store Image values under SMALL_ICON, which is the type MultiActionMenuItem casts to when
 * painting them.
 */
package com.dalnono.elnero.transform.runner.actions;

import com.dalnono.elnero.transform.manager.api.TransformManager;
import com.dalnono.elnero.transform.runner.TransformMenuFactory;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

abstract class MenuViewFactory<T> {

    /**
     * Created by the first menu() or popup() call and returned by every later call.
     */
    private static DefaultMenuViewFactory _menu;
    private static DefaultPopupViewFactory _popup;
    /**
     * One TimerAction instance is shared by every item whose action can repeat.
     */
    private static TimerAction _timer = new TimerAction();

    public static MenuViewFactory<JMenu> menu() {
        if (_menu == null) {
            _menu = new DefaultMenuViewFactory();
        }
        return _menu;
    }

    public static MenuViewFactory<JPopupMenu> popup() {
        if (_popup == null) {
            _popup = new DefaultPopupViewFactory();
        }
        return _popup;
    }
    abstract public void populate(T menu, TransformMenuFactory.Item[] items);

    /**
     * Walks items in order, and a null entry becomes a separator, so callers group entries by
     * putting nulls between them. Submenus come from createItem, which calls back here for
     * children.
     */
    protected void populateMenu(JMenu menu, TransformMenuFactory.Item[] items) {
        for (TransformMenuFactory.Item itm : items) {
            if (itm == null) {
                menu.addSeparator();
            } else {
                menu.add(createItem(itm));
            }
        }
    }

    protected JMenuItem createItem(TransformMenuFactory.Item itm) {
        JMenuItem menuItem;
        TransformMenuFactory.Item[] children = itm.getChildren();
        // getChildren must return a non-null array, with leaves returning an empty one. Children
        // take precedence: an item with children becomes a submenu even if it also has an action,
        // and that action and its secondary actions are not used.
        if (children.length > 0) {
            JMenu childMenu = new JMenu(itm.getDisplayName());

            populateMenu(childMenu, children);

            menuItem = childMenu;
        } else {
            if (itm.getAction() != null) {
                menuItem = new MultiActionMenuItem(itm.getAction(), createSecondaryActions(itm));
            } else {
                // A leaf without an action only shows its display name and runs nothing when
                // chosen.
                menuItem = new JMenuItem(itm.getDisplayName());
            }
        }

        // Applies to all three kinds of entry, including submenus.
        menuItem.setToolTipText(itm.getDescription());

        return menuItem;
    }

    /**
     * Two passes with identical conditions in identical order: the first sizes the array exactly
     * and the second fills it, so both must change together or the fill overruns or leaves null
     * slots. Settings, timer, help is the left-to-right order in which MultiActionMenuItem paints
     * them. Example: settings and help URLs set, action not repeatable gives count 2 and
     * [Settings, Help].
     */
    private static Action[] createSecondaryActions(TransformMenuFactory.Item itm) {
        int count = 0;
        if (itm.getSettingsUrl() != null) {
            count++;
        }
        // The flag is compared by identity with Boolean.TRUE, which matches a stored Boolean.TRUE
        // or autoboxed true; a missing value counts as not repeatable.
        if (itm.getAction() != null && itm.getAction().getValue(TransformMenuFactory.ACTION_CAN_REPEAT) == Boolean.TRUE) {
            count++;
        }
        if (itm.getHelpUrl() != null) {
            count++;
        }

        int i = 0;
        Action[] actions = new Action[count];
        if (itm.getSettingsUrl() != null) {
            actions[i++] = new SettingsAction(itm.getSettingsUrl());
        }
        if (itm.getAction() != null && itm.getAction().getValue(TransformMenuFactory.ACTION_CAN_REPEAT) == Boolean.TRUE) {
            actions[i++] = _timer;
        }
        if (itm.getHelpUrl() != null) {
            actions[i++] = new HelpAction(itm.getHelpUrl());
        }

        return actions;
    }

    private static class DefaultMenuViewFactory extends MenuViewFactory<JMenu> {

        @Override
        public void populate(JMenu menu, TransformMenuFactory.Item[] items) {
            populateMenu(menu, items);
        }
    }

    /**
     * Repeats populateMenu's loop because that helper only accepts a JMenu; deeper submenus are
     * still built by createItem.
     */
    private static class DefaultPopupViewFactory extends MenuViewFactory<JPopupMenu> {

        @Override
        public void populate(JPopupMenu menu, TransformMenuFactory.Item[] items) {
            for (TransformMenuFactory.Item itm : items) {
                if (itm == null) {
                    menu.addSeparator();
                } else {
                    JMenuItem menuItem = createItem(itm);
                    menu.add(menuItem);
                }
            }
        }
    }

    private static class SettingsAction extends AbstractAction {

        public SettingsAction(String url) {
            super("Settings");
            // The URL travels in the action's value map under the key "transform" and is read back
            // on click.
            putValue("transform", url);
            putValue(SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/actions/Config.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String url = (String)this.getValue("transform");
            TransformManager.getDefault().openTransform(url);
        }
    }

    private static class HelpAction extends AbstractAction {

        public HelpAction(String url) {
            super("Help");
            putValue("helpUrl", url);
            putValue(SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/actions/Help.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                String url = (String) this.getValue("helpUrl");
                // The string is parsed only on click; a malformed URL is reported through
                // Exceptions.printStackTrace and no browser opens.
                HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(url));
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private static class TimerAction extends AbstractAction {

        public TimerAction() {
            super("Timer");
            putValue(SMALL_ICON, ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/actions/Clock.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Shows a fixed information dialog through the platform dialog displayer.
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("You had to try...", NotifyDescriptor.INFORMATION_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
        }
    }
}
