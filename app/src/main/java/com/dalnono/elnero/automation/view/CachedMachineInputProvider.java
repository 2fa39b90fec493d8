/*
 * Caches, for each machine descriptor, the machine input computed by the inherited
 * calculateConstraint. The first request for a machine computes the input and stores it with the
 * current time. Later requests recompute it only when the descriptor's last-modified time is after
 * that stored time. A listener on the default EntityRegistry empties the whole cache whenever a
 * type is added or removed, so every machine is computed again on its next request.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.typing.descriptor.RegistryEvent;
import com.dalnono.elnero.typing.descriptor.RegistryListener;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CachedMachineInputProvider extends MachineInputProvider {
    private class EntityRegistryListener<T extends TypeSpec> implements RegistryListener<T>{
        @Override
        public void typeAdded(RegistryEvent evt) {
            _map.clear();
        }

        @Override
        public void typeRemoved(RegistryEvent evt) {
            _map.clear();
        }

        /**
         * Updates to an existing type leave the cache as it is; only additions and removals clear
         * it.
         */
        @Override
        public void typeUpdated(RegistryEvent evt) {
        }
    }
    
    private static class ConstraintCache {
        private Date _lastModified;
        private MachineInput _constraint;

        public ConstraintCache(Date lastModified, MachineInput constraint) {
            _lastModified = lastModified;
            _constraint = constraint;
        }

        public Date getLastModified() {
            return _lastModified;
        }

        public void setLastModified(Date lastModified) {
            _lastModified = lastModified;
        }

        public MachineInput getConstraint() {
            return _constraint;
        }

        public void setConstraint(MachineInput constraint) {
            _constraint = constraint;
        }
    }
    
    private Map<MachineDescriptor, ConstraintCache> _map;
    /**
     * Kept in a field so the registered listener stays reachable for as long as the provider is.
     */
    private RegistryListener _listener;
    
    public CachedMachineInputProvider() {
        _map = new HashMap<>();
        _listener = new EntityRegistryListener();
        EntityRegistry.getDefault().addRegistryListener(_listener);
    }
    
    @Override
    public MachineInput getInputDescriptor(MachineDescriptor machine) {
        ConstraintCache cache = _map.get(machine);
        if(cache == null){
            cache = new ConstraintCache(new Date(), calculateConstraint(machine));
            _map.put(machine, cache);
        }else{
            update(machine, cache);
        }
        return cache.getConstraint();
    }
    
    private boolean shouldUpdate(Date cacheDate, Date machineDate){
        if(machineDate == null)
            return false;
        
        // An entry stored before the machine's last modification compares negative, so the input
        // is recomputed and restamped with the current time; equal times, a later stamp or a null
        // machine date keep the cached input.
        return cacheDate.compareTo(machineDate) < 0;
    }
    
    private void update(MachineDescriptor machine, ConstraintCache cache){
        if(shouldUpdate(cache.getLastModified(), machine.getLastModified())){
            //Recalculate constraint and update cache date
            cache.setLastModified(new Date());
            cache.setConstraint(calculateConstraint((machine)));
        }
    }
}
