/*
 * Supplies the entity context-menu actions: all actions registered under the lookup path come
 * first, then a fixed tail of spec actions, copy, cut and quick delete. The null entries act as
 * separators in NetBeans popups. The array is built on the first call and cached in _actions, so
 * actions registered later are not picked up.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.ui.graph.clipboard.GraphCutAction;
import com.dalnono.elnero.util.ui.ctxmenu.ContextMenuActionsProvider;

import java.util.ArrayList;

import javax.swing.Action;

import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

public class EntityActionsProvider extends ContextMenuActionsProvider {
    private Action[] _actions;

    @Override
    public Action[] getActions() {
        if(_actions == null) {
            ArrayList<Action> actions = new ArrayList<>();

            Lookup lookup = Lookups.forPath("Elnero/ContextActions/Entity");
            actions.addAll(lookup.lookupAll(Action.class));

            actions.add(null);
            actions.add(SystemAction.get(SpecActionsMenuAction.class));
            actions.add(null);
            actions.add(SystemAction.get(CopyMenu.class));
            actions.add(SystemAction.get(GraphCutAction.class));
            actions.add(null);
            actions.add(SystemAction.get(QuickDeleteAction.class));

            _actions = actions.toArray(new Action[actions.size()]);
        }
        return _actions;
    }

}
