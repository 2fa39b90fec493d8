/*
 * Supplies the menus for the entity palette that PaletteSupport builds. It offers a group of
 * import actions (the entity manager, import and export), a palette-wide action for creating an
 * entity type, and a per-category version of that action. Items get no extra actions and no
 * preferred action.
 */
package com.dalnono.elnero.entity.manager.palette;

import com.dalnono.elnero.entity.manager.ShowEnitityManagerAction;
import com.dalnono.elnero.entity.manager.forms.NewEntityTypeAction;
import com.dalnono.elnero.entity.manager.imex.ExportEntitiesAction;
import com.dalnono.elnero.entity.manager.imex.ImportEntitiesAction;

import javax.swing.Action;

import org.netbeans.spi.palette.PaletteActions;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.actions.CallableSystemAction;

class EntityPaletteActions extends PaletteActions {
    @Override
    public Action[] getImportActions() {
        // The manager action is looked up as a shared instance, created if absent because of the
        // true flag, while the import and export actions are new on each call.
        return new Action[]{
                    CallableSystemAction.findObject(ShowEnitityManagerAction.class, true),
                    new ImportEntitiesAction(),
                    new ExportEntitiesAction()
                };
    }

    @Override
    public Action[] getCustomPaletteActions() {
        return new Action[]{
                    new NewEntityTypeAction(),
                };
    }

    @Override
    public Action[] getCustomCategoryActions(Lookup lookup) {
        // Expects the category's lookup to hold its Node; the category's display name is handed to
        // the action, unlike the palette-wide variant.
        Node node = lookup.lookup(Node.class);
        return new Action[]{
                    new NewEntityTypeAction(node.getDisplayName())
                };
    }

    @Override
    public Action[] getCustomItemActions(Lookup lookup) {
        return new Action[0];
    }

    @Override
    public Action getPreferredAction(Lookup lookup) {
        // Returning null gives items no default action.
        return null;
    }
}
