/*
 * Popup mode for the graph view. On a mouse press it first makes an unselected node under the
 * cursor the only selection, then reads the graph's selected model entities and, if there are any,
 * shows a menu. The menu is either the run tree from WindowPopupManager, rooted at the static item
 * shared with the outline adapter, or a plain list of context menu actions. The license mode and
 * the modifier keys decide which one appears.
 */
package com.dalnono.elnero.runviews.ctxmenu;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.runviews.list.RootRunProviderTreeListItem;
import com.dalnono.elnero.ui.graph.view2d.HitInfoCache;
import com.dalnono.elnero.util.ui.ctxmenu.ContextMenuActionsProvider;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.Y;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;
import dalrarel.A.J.mB;

public class WindowPopupMode extends mB {

    /**
     * One root item serves all instances; RunOutlinePopupAdapter uses it too, so both menus share
     * its quick filter.
     */
    private static final RootRunProviderTreeListItem ROOT_ITEM = new RootRunProviderTreeListItem("context-menu");

    public static RootRunProviderTreeListItem getPopupRootItem() {
        return ROOT_ITEM;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        SA graph = view.getGraph2D();
        GraphID graphID = GraphIDProvider.forGraph(graph);
        // Runs before the selection is read, so a press on an unselected node shows the menu for
        // that node.
        checkNodeHit(e, graphID);

        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<EntityID> selectedModelEntities = selection.getSelectedModelEntities();
        if (!selectedModelEntities.isEmpty()) {
            showPopup(e, selectedModelEntities);
        }
        // Called whether or not a popup was shown.
        reactivateParent();
    }

    private void checkNodeHit(MouseEvent e, GraphID graphID) {
        MC hitInfo = getHitInfo(e);
        Y hitNode = hitInfo.V();
        if (hitNode != null) {
            GraphSelection selection = GraphSelection.forGraph(graphID);

            // If the mouse is over an unselected node, make it the selection rather than the current selection
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
            EntityID entityID = wrapper.entityID(hitNode);
            // Example: with nodes A and B selected, a press on A keeps both selected; a press on
            // unselected C makes C the only selection.
            if (selection.getViewSelectionState(entityID) == SelectionState.NO) {
                selection.setSelectedViewEntities(Collections.singleton(entityID));
            }
        }
    }

    private void showPopup(MouseEvent e, Set<EntityID> entities) {
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        // While the license mode is unknown, no popup is shown at all.
        if (!licenseMode.isUnknown()) {
            // Shift plus Control, or the classic mode, gives the plain action menu without the
            // run tree.
            if ((e.isShiftDown() && e.isControlDown()) || licenseMode.isClassicMode()) {
                JPopupMenu popup = createActionOnlyPopup();
                // The menu appears at the mouse event's coordinates, relative to the view.
                popup.show(view, e.getX(), e.getY());
            } else {
                RootRunProviderTreeListItem rootItem = getPopupRootItem();
                WindowPopupManager.getInstance().show(entities, rootItem, rootItem.getQuickFilter(), e);
            }
        }
    }

    /**
     * Looks the hit up through the shared HitInfoCache for this view and records it with
     * setLastHitInfo before returning it.
     */
    protected MC getHitInfo(double x, double y) {
        MC hitInfo = HitInfoCache.getDefault().getOrCreateHitInfo(view, x, y, true, 5);
        setLastHitInfo(hitInfo);
        return hitInfo;
    }

    /**
     * Builds the fallback menu from ContextMenuActionsProvider. A null entry becomes a separator,
     * and a SystemAction whose name contains Transform or Machine is left out. A Presenter.Popup
     * adds its own menu item instead of a plain item built from the action.
     */
    private JPopupMenu createActionOnlyPopup() {
        JPopupMenu popup = new JPopupMenu();
        for (Action action : ContextMenuActionsProvider.getDefault().getActions()) {
            if (action != null) {
                boolean add = true;
                if (action instanceof SystemAction) {
                    SystemAction systemAction = (SystemAction) action;
                    String name = systemAction.getName();
                    if (name.contains("Transform") || name.contains("Machine")) {
                        add = false;
                    }
                }

                if (add) {
                    if (action instanceof Presenter.Popup) {
                        popup.add(((Presenter.Popup) action).getPopupPresenter());
                    } else {
                        popup.add(action);
                    }
                }
            } else {
                popup.add(new JSeparator());
            }
        }

        return popup;
    }
}
