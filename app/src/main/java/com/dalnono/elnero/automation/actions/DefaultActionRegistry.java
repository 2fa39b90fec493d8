/*
 * Registry that resolves an action name to a new action. Names registered in the constructor map
 * to classes that are instantiated on each lookup. Any other name is looked up as a transform and
 * wrapped so that it runs. Registered names therefore shadow transforms of the same name.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.ActionRegistry;
import com.dalnono.elnero.automation.actions.userfilter.UserFilterAction;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;

import java.util.HashMap;
import java.util.Map;

public class DefaultActionRegistry extends ActionRegistry {
    /**
     * Keyed by action name; it holds classes rather than instances, so each lookup gets a separate
     * object.
     */
    private final Map<String, Class<? extends Action>> _actions;
    
    public DefaultActionRegistry() {
        _actions = new HashMap<String, Class<? extends Action>>();
        
        register("userFilter", UserFilterAction.class);
        register("type", TypeFilter.class);
        register("age", AgeFilter.class);
        register("incoming", LinkCountFilter.Incoming.class);
        register("outgoing", LinkCountFilter.Outgoing.class);
        register("degree", LinkCountFilter.Degree.class);
        register("value", ValueFilter.class);
        register("property", PropertyFilter.class);
        
        register("delete", DeleteAction.class);
        register("log", LogAction.class);
        register("deleteBranch", DeleteBranchAction.class);
        
        register("run", RunTransformByNameAction.class);

        register("setLayout", SetLayoutAction.class);
        
        register("status", StatusAction.class);
        register("saveAs", SaveAsAction.class);
        register("exportImage", ExportImageAction.class);
        
        register("bookmark", BookmarkAction.class);
        register("clearBookmark", ClearBookmarkAction.class);
        register("bookmarked", BookmarkedFilter.class);
        
        register("rootAncestorCount", RootAncestorCountFilter.class);
        register("rootAncestors", RootAncestorsFilter.class);
        
        register("sendToURL", SendToUrlMachineAction.class);
        
        register("all", AllFilter.class);
    }
    
    /**
     * A name may be registered only once; a second register call for it throws
     * IllegalStateException until deregister removes the first.
     */
    public final void register(String name, Class<? extends Action> clazz) {
        if(_actions.get(name) == null) {
            _actions.put(name, clazz);
        } else {
            throw new IllegalStateException(String.format("Action '%s' already exists", name));
        }
    }
    
    public final void deregister(String name) {
        _actions.remove(name);
    }
    
    /**
     * Needs a no-argument constructor reachable by reflection; if instantiation fails, the name is
     * treated as unknown and null is returned.
     */
    private Action getNamedAction(String name) {
        Class<? extends Action> clazz = _actions.get(name);
        if(clazz == null) {
            return null;
        } else {
            try {
                return clazz.newInstance();
            } catch (InstantiationException ex) {
                return null;
            } catch (IllegalAccessException ex) {
                return null;
            }
        }
    }
    
    @Override
    public Action get(String name) {
        // A null here covers both an unregistered name and a failed instantiation, and both fall
        // back to the transform repository; null is returned only when no transform matches
        // either.
        Action action = getNamedAction(name);
        if(action == null) {
            TransformDefinition transform = TransformRepositoryRegistry.getDefault().findTransform(name);
            if(transform != null)
                return new RunTransformAction(transform);
            else
                return null;
        } else {
            return action;
        }
    }
}
