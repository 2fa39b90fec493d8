/*
 * An action that creates a transform through the default TransformManager. If the global selection
 * context holds an entity spec, the new transform is created for that spec's type name; otherwise
 * an untyped transform is created. It is also used through its shared instance by other actions
 * that need the created definition back.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.manager.api.TransformManager;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

public class NewTransformAction extends TransformsAvailableAction {
    public static NewTransformAction instance() {
        // With the true flag, findObject creates the shared action instance if none exists yet.
        return SystemAction.findObject(NewTransformAction.class, true);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        newTransform();
    }

    /**
     * Returns whatever the manager creates, which callers treat as possibly null.
     */
    public TransformDefinition newTransform() {
        ElneroEntitySpec spec = getActivatedSpec();
        if (spec != null) {
            return TransformManager.getDefault().createTransform(spec.getTypeName());
        }
        return TransformManager.getDefault().createTransform();
    }

    private ElneroEntitySpec getActivatedSpec() {
        // Only the first spec in the lookup's iteration order is used, and an empty context gives
        // null.
        Collection<? extends ElneroEntitySpec> specs = Utilities.actionsGlobalContext().lookupAll(ElneroEntitySpec.class);

        Iterator<? extends ElneroEntitySpec> it = specs.iterator();
        if (it.hasNext()) {
            return it.next();
        } else {
            return null;
        }

    }

    @Override
    public String getName() {
        return "New Local Transform...";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/transform/manager/resources/AddTransform.png";
    }
}
