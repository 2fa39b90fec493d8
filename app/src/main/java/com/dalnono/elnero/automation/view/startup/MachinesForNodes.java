/*
 * Finds which machines can run on a chosen set of entities in a graph. get pulls every machine
 * from MachineRepository. filterApplicable keeps the enabled machines whose input constraint
 * passes isSatisfiedByAny, checked against one read-only automation context built over a payload
 * of those entities, and then sorts the result.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineDescriptorComparator;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.impl.AutomationContexts;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.runner.RegistryInheritedTypesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MachinesForNodes {
    
    public static List<MachineDescriptor> get(GraphID graphID, Collection<EntityID> entityIDs) throws IOException{
        // Without a graph or entities, the shared immutable empty list is returned, so callers
        // must not add to it.
        if(graphID == null || entityIDs == null || entityIDs.isEmpty()){
            return Collections.EMPTY_LIST;
        }
        
        Collection<? extends MachineDescriptor> machines = MachineRepository.getDefault().getAll();
        return filterApplicable(machines, graphID, entityIDs);
    }
    
    private static List<MachineDescriptor> filterApplicable(Collection<? extends MachineDescriptor> machines,
                                                            GraphID graphID,
                                                            Collection<EntityID> entityIDs){
        Payload payload = new EntityNodePayload(graphID, entityIDs);
        
        AutomationContext ctx = new AutomationContexts.ReadOnly(Helper.getTarget(), payload);
        List<MachineDescriptor> filtered = new ArrayList<>();
        
        // The loop runs over a copy, so changes to the repository's collection while it runs do
        // not affect it.
        List<MachineDescriptor> machinesCopy = new ArrayList<>(machines);
        for (MachineDescriptor machine : machinesCopy) {
            if(machine.isEnabled()){
                MachineInput constraint = MachineInputProvider.getDefault().getInputDescriptor(machine);
                // A fresh types provider is built for each machine from the graph, the context's
                // registry and the same entity IDs.
                RegistryInheritedTypesProvider typesProvider = new RegistryInheritedTypesProvider(graphID, ctx.getEntityRegistry(), entityIDs);
                if(constraint.isSatisfiedByAny(ctx, payload, typesProvider)){
                    filtered.add(machine);
                }
            }
        }
        
        Collections.sort(filtered, new MachineDescriptorComparator());
        
        return filtered;
    }

}
