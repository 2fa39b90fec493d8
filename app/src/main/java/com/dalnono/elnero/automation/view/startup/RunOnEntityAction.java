/*
 * Adds a "Run Machine" submenu to the graph's entity context menu and to the main menu. The menu
 * items come from MachineMenuFactory for the top graph and the currently selected model entities.
 * The submenu is rebuilt on every request, so it reflects the selection at the moment the menu
 * opens.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.ui.menu.MenuViewFactory;

import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public class RunOnEntityAction extends TopGraphEntitySelectionAction implements Presenter.Popup, Presenter.Menu {

    /**
     * Does nothing on its own; this action's only output is the submenu.
     */
    @Override
    protected void actionPerformed() {
    }

    @Override
    public String getName() {
        return "Run Machine";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Builds a new JMenu on every call from the current top graph and selection and gives it the
     * robot icon.
     */
    @Override
    public JMenuItem getPopupPresenter() {
        JMenu menu = new JMenu(getName());
        GraphID graphID = getTopGraphID();
        Set<EntityID> selection = getSelectedModelEntities();
        MenuViewFactory.menu()
                .populate(menu, MachineMenuFactory
                        .getDefault()
                        .getMenuItems(graphID, selection));
        menu.setIcon(new ImageIcon(ImageUtilities.loadImage(iconResource())));
        return menu;
    }

    /**
     * The main menu shows the same freshly built submenu as the context menu.
     */
    @Override
    public JMenuItem getMenuPresenter() {
        return getPopupPresenter();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/automation/resources/Robot.png";
    }
}
