/*
 * Builds a "Change Type" menu for the selected entities of the top graph, with one submenu per
 * spec category and one item per entity spec. Choosing an item changes the type of every selected
 * entity to that spec and then re-applies the selection. The menu is rebuilt on each request from
 * the current selection and the graph's grouped specs. Invoking the action itself does nothing.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.menu.MenuUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public class ChangeTypePopupAction extends TopGraphEntitySelectionAction implements Presenter.Menu, Presenter.Popup {

    public ChangeTypePopupAction() {
        putValue("position", 300);
    }

    /**
     * All work is done by the menu items built in getPopupPresenter.
     */
    @Override
    protected void actionPerformed() {

    }

    @Override
    public JMenuItem getMenuPresenter() {
        // The main menu and the popup both get a freshly built menu from the same method.
        return getPopupPresenter();
    }

    @Override
    public JMenuItem getPopupPresenter() {
        GraphID graphID = getTopGraphID();
        Set<EntityID> entities = getSelectedModelEntities();
        JMenu menu = new JMenu(getName());
        // With no selection, the menu is returned empty, without categories or an icon.
        if (entities.isEmpty()) {
            return menu;
        }

        Map<String, List<ElneroEntitySpec>> groupedSpecs = ChangeTypeUtil.getGroupedSpecs(graphID);
        // Categories are sorted by String ordering; the specs inside a category keep the order the
        // grouping returns.
        List<String> categories = new ArrayList<>(groupedSpecs.keySet());
        Collections.sort(categories);
        // Before each add, the target becomes whatever menu overflowIfNeeded returns for this
        // 30-entry limit, for category submenus and type items alike.
        final int MAX_PER_MENU = 30;
        JMenu currentCategoryMenu = menu;
        for (String category : categories) {
            List<ElneroEntitySpec> specs = groupedSpecs.get(category);
            JMenu categoryMenu = new JMenu(category);
            JMenu currentTypeMenu = categoryMenu;
            int count = 0;
            for (ElneroEntitySpec spec : specs) {
                // The spec at index 100 still gets its type icon, while index 101 and later get an
                // EmptyIcon, so only the first 101 specs of a category show type icons.
                ChangeTypeMenuAction action = new ChangeTypeMenuAction(graphID, entities, spec, count > 100);
                currentTypeMenu = MenuUtils.overflowIfNeeded(currentTypeMenu, MAX_PER_MENU);
                currentTypeMenu.add(action);
                count++;
            }
            currentCategoryMenu = MenuUtils.overflowIfNeeded(currentCategoryMenu, MAX_PER_MENU);
            currentCategoryMenu.add(categoryMenu);
        }
        // The icon is set only for a non-empty selection, because the empty case returned earlier.
        menu.setIcon(new ImageIcon(ImageUtilities.loadImage(iconResource())));
        return menu;
    }

    @Override
    public String getName() {
        return "Change Type";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/ChangeType.png";
    }

    /**
     * Each item keeps the graph, the selected IDs and the target spec that were current when the
     * menu was built.
     */
    private static class ChangeTypeMenuAction extends AbstractAction {
        private final GraphID _graphID; 
        private final Collection<EntityID> _entities;
        private final ElneroEntitySpec _spec;
        public ChangeTypeMenuAction(GraphID graphID, Collection<EntityID> entities, ElneroEntitySpec spec, boolean empty) {
            // When empty is true, no type icon is fetched from EntityImageFactory.
            super(spec.getDisplayName(), empty ? new EmptyIcon() : EntityImageFactory.forGraph(graphID).getSmallTypeIcon(spec.getTypeName()));
           
            _graphID = graphID;
            _entities = entities;
            _spec = spec;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                WindowUtil.showWaitCursor();
                // Types are changed before the selection is reset, so listeners see the updated
                // entities.
                ChangeTypeUtil.changeTypes(_graphID, _entities, _spec);
                GraphSelection selection = GraphSelection.forGraph(_graphID);
                // clear first so that re-selecting the same entities is applied again
                selection.setSelectedModelEntities(Collections.<EntityID>emptySet());
                selection.setSelectedModelEntities(_entities);
            } finally {
                // The cursor is reset even if the type change throws.
                WindowUtil.hideWaitCursor();
            }
       }
    }

    /**
     * A zero-by-zero icon that paints nothing, used for items past the icon limit.
     */
    private static final class EmptyIcon implements Icon {

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 0;
        }

        @Override
        public int getIconHeight() {
            return 0;
        }
    }
}
