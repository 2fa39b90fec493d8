/*
 * Top-graph selection action that offers transforms as a submenu in popup and main menus and as a
 * drop-down toolbar button. The entries come from TransformMenuFactory for the current top graph
 * ID and selected model entities, and MenuViewFactory's menu and popup factories lay them out.
 * Invoking the action itself runs nothing; work happens through the entries' own actions.
 */
package com.dalnono.elnero.transform.runner.actions;

import com.dalnono.elnero.transform.runner.TransformMenuFactory;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.ui.menu.MenuViewFactory;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.awt.DropDownButtonFactory;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

/**
 * Enabled while entities of the top graph are selected. Menus are rebuilt from the selection on
 * each presenter call.
 */
public class TransformsAction extends TopGraphEntitySelectionAction implements Presenter.Popup, Presenter.Menu, Presenter.Toolbar {

    @Override
    protected void actionPerformed() {
    }

    @Override
    public String getName() {
        return "Run Transform";
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public JMenuItem getPopupPresenter() {
        JMenu menu = new JMenu(getName());
        // Entries are placed inside a submenu named after this action.
        MenuViewFactory.menu().populate(menu, TransformMenuFactory.getDefault().getMenuItems(getTopGraphID(), getSelectedModelEntities()));
        return menu;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return getPopupPresenter();
    }

    /**
     * Each call creates a new drop-down button whose popup is filled once, here, from the
     * selection at that moment.
     */
    @Override
    public Component getToolbarPresenter() {
        JPopupMenu menu = new JPopupMenu();
        MenuViewFactory.popup().populate(menu, TransformMenuFactory.getDefault().getMenuItems(getTopGraphID(), getSelectedModelEntities()));
        return DropDownButtonFactory.createDropDownButton(
                new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/RunTransform24.png")),
                                             menu);
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/transform/runner/RunTransform.png";
    }
}
