/*
 * Builds Swing menus of the type-defined actions that apply to a collection of entities. For each
 * entity it gathers the action descriptors aggregated over its type's inheritance. It keeps only
 * those whose registered SpecAction exists and reports itself enabled for that entity, merges them
 * across entities into a set, and sorts them by display name. Each descriptor becomes one menu
 * action that, when fired, looks the action up again per entity and runs it only where it is still
 * enabled. When no action qualifies, the menu methods return null instead of an empty menu.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.SpecAction;
import com.dalnono.elnero.entity.api.SpecActionDescriptor;
import com.dalnono.elnero.entity.api.SpecActionRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SpecActionMenuFactory
{
    public JMenu createMenu(String name, Collection<ElneroEntity> entities, EntityRegistry registry)
    {
        // Stays null when no action qualifies, so callers must handle a null menu.
        JMenu menu = null;
        List<Action> actions = getActions(registry, entities);
        if(!actions.isEmpty())
        {
            menu = new JMenu(name);
            for (Action action : actions)
            {
                menu.add(action);
            }
        }
        return menu;
    }

    /**
     * Same steps as createMenu, but produces a popup menu.
     */
    public JPopupMenu createPopupMenu(String name, List<ElneroEntity> entities, EntityRegistry registry)
    {
        JPopupMenu menu = null;
        List<Action> actions = getActions(registry, entities);
        if(!actions.isEmpty())
        {
            menu = new JPopupMenu(name);
            for (Action action : actions)
            {
                menu.add(action);
            }
        }
        return menu;
    }
    
    public List<Action> getActions(EntityRegistry registry, Collection<ElneroEntity> entities)
    {
        List<SpecActionDescriptor> enabled = getSortedActionDescriptors(registry, entities);
        List<Action> menuActions = new ArrayList<>(enabled.size());
        for(SpecActionDescriptor descriptor : enabled)
        {
            menuActions.add(new SpecActionMenuAction(registry, descriptor, entities));
        }
        return menuActions;
    }

    private List<SpecActionDescriptor> getSortedActionDescriptors(EntityRegistry registry, Collection<ElneroEntity> entities)
    {
        Set<SpecActionDescriptor> enabledActions = getEnabledActionDescriptors(registry, entities);
        List<SpecActionDescriptor> enabled = new ArrayList<>(enabledActions);
        // Orders by String.compareTo on display names, which is case-sensitive: "Zoom" sorts
        // before "add" because uppercase letters come first. Equal names keep the order in which
        // they came out of the set.
        Collections.sort(enabled, new Comparator<SpecActionDescriptor>()
        {
            @Override
            public int compare(SpecActionDescriptor o1, SpecActionDescriptor o2)
            {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        return enabled;
    }
    
    private Set<SpecActionDescriptor> getEnabledActionDescriptors(EntityRegistry registry, Collection<ElneroEntity> entities)
    {
        // A union over entities: a descriptor enabled for at least one entity appears once, with
        // duplicates merged by the descriptor's equals and hashCode.
        Set<SpecActionDescriptor> actionDescriptors = new HashSet<>();
        for (ElneroEntity entity : entities)
        {
            Set<SpecActionDescriptor> enabled = getSpecActions(registry, entity).keySet();
            actionDescriptors.addAll(enabled);
        }
        return actionDescriptors;
    }
    
    /**
     * Looks up each descriptor's action by its type in the default SpecActionRegistry and drops
     * descriptors with no registered action or not enabled for this entity. Keys are descriptors,
     * so two descriptors with the same action type but different configs stay separate entries.
     */
    private Map<SpecActionDescriptor, SpecAction> getSpecActions(SpecRegistry<? extends TypeSpec> specRegistry, ElneroEntity entity)
    {
        SpecActionRegistry actionRegistry = SpecActionRegistry.getDefault();
        Collection<SpecActionDescriptor> actionDescriptors = InheritanceHelper.getAggregatedActions(specRegistry, entity.getTypeName());
        
        Map<SpecActionDescriptor, SpecAction> actions = new HashMap<>();
        for(SpecActionDescriptor descriptor : actionDescriptors)
        {
            SpecAction action = actionRegistry.getAction(descriptor.getType());
            if (action != null && action.isEnabledFor(specRegistry, entity, descriptor.getConfig()))
            {
                actions.put(descriptor, action);
            }
        }
        return actions;
    }
    
    /**
     * Non-static inner class so that, when fired, it can reuse the factory's getSpecActions
     * lookup.
     */
    private class SpecActionMenuAction extends AbstractAction
    {
        private final EntityRegistry _registry;
        private final SpecActionDescriptor _descriptor;
        private final Collection<ElneroEntity> _entities;

        public SpecActionMenuAction(EntityRegistry registry, SpecActionDescriptor descriptor, Collection<ElneroEntity> entities)
        {
            super(descriptor.getDisplayName());
            _registry = registry;
            _descriptor = descriptor;
            // Holds the caller's collection reference, so the entities acted on are the ones in it
            // when the action fires.
            _entities = entities;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Evaluated per entity at click time: in a mixed selection, entities for which this
            // descriptor is not enabled are skipped, and the rest are each performed on
            // separately.
            for (ElneroEntity entity : _entities)
            {
                SpecAction action = getSpecActions(_registry, entity).get(_descriptor);
                if(action != null && action.isEnabledFor(_registry, entity, _descriptor.getConfig()))
                {
                    action.perform(_registry, entity, _descriptor.getConfig());
                }
            }
        }
    }
}
