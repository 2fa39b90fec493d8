/*
 * Offers a "Type Actions" submenu, built by SpecActionMenuFactory for the selected entities of the
 * top graph, in both popup and main menus. The menu is built fresh each time a presenter is
 * requested. Whether it had any actions is remembered in hasActions, which isEnabled combines with
 * the base enablement. actionPerformed does nothing because the work is done by the submenu's
 * items.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;

import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

/**
 * Action that displays a menu to execute the type actions (SpecActions) of the
 * selected entities in the graph.
 */
public class SpecActionsMenuAction extends TopGraphEntitySelectionAction implements Presenter.Popup, Presenter.Menu {
    /**
     * Starts true so the action is enabled before the first menu is built; it changes only when
     * the selection is non-empty, so an empty selection keeps the previous value.
     */
    private boolean hasActions = true;
    
    public SpecActionsMenuAction() {
        putValue("position", 800);
    }
    
    @Override
    protected void actionPerformed() {
    }

    @Override
    public String getName() {
        return "Type Actions";
    }

    @Override
    public JMenuItem getPopupPresenter() {
        JMenu menu = null;

        GraphID graphID = getTopGraphID();
        Set<EntityID> entityIDs = getSelectedModelEntities();
        if(!entityIDs.isEmpty()) {
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID, entityIDs);

            menu = new SpecActionMenuFactory().createMenu(getName(), entities, registry);
            if(menu != null) {
                menu.setIcon(new ImageIcon(ImageUtilities.loadImage(iconResource())));
                hasActions = true;
            } else {
                hasActions = false;
            }
        }

        // Null when no entity is selected or no type action applies.
        return menu;
    }

    @Override
    public boolean isEnabled() {
        return hasActions && super.isEnabled();
    }
    
    @Override
    public JMenuItem getMenuPresenter() {
        // The main menu reuses the popup construction, so it also refreshes hasActions.
        return getPopupPresenter();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/SpecActions.png";
    }
}
