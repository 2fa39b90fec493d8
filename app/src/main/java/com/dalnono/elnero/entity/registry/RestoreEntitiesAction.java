/*
 * A "Reset Entities" action that copies every spec from the level-1 registry and then the level-2
 * registry into the default registry. The menu entry calls perform(true), which replaces specs of
 * the same name. perform(false) only adds names that are missing. Because level 2 is copied
 * second, it wins where both registries define a name and revertModified is true.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class RestoreEntitiesAction extends org.openide.util.actions.SystemAction {


    @Override
    public String getName() {
        return "Reset Entities";
    }

    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        perform(true);
    }

    public void perform(boolean revertModified) {
        EntityRegistry currentRegistry = EntityRegistry.getDefault();
        copyEntities(currentRegistry, new Level1EntityRegistry(), revertModified);
        copyEntities(currentRegistry, new Level2EntityRegistry(), revertModified);
    }

    /**
     * An existing spec is removed before put, so its file is rewritten from the source spec and a
     * type-added event fires.
     */
    private void copyEntities(EntityRegistry toRegistry, EntityRegistry fromRegistry, boolean revertModified){
        for (ElneroEntitySpec elneroEntitySpec : fromRegistry.getAll()) {
            boolean exist = toRegistry.contains(elneroEntitySpec.getTypeName());
            if (!exist){
                toRegistry.put(elneroEntitySpec);
            }else if (revertModified) {                
                toRegistry.remove(elneroEntitySpec.getTypeName());
                toRegistry.put(elneroEntitySpec);
            }
        }                
    }

    
}
