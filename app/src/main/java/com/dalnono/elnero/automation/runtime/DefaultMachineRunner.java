/*
 * Keeps an automation context for each running runtime and drives the runtime through it. start
 * builds the context, records the machine name as a global and registers it. It then adds a
 * listener that forgets the runtime on Completed, Cancelled or Failed, starts the runtime, and
 * starts its TimeKeeper timing. A "timer" event reruns a registered runtime with the same context,
 * so globals and entity properties carry over between runs. stop ends the runtime, drops its
 * context and stops its timing.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.impl.AutomationContexts;
import com.dalnono.elnero.core.EntityID;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.openide.loaders.DataObject;

public class DefaultMachineRunner extends MachineRunner {
    /**
     * Keyed by runtime; a missing entry makes a later "timer" event return false without
     * restarting anything.
     */
    private final Map<MachineRuntime, AutomationContext> _machines = new HashMap<MachineRuntime, AutomationContext>();

    @Override
    public void start(MachineRuntime runtime, DataObject target, Payload payload) throws MachineRuntimeException {
        AutomationContext ctx = new DefaultAutomationContext(runtime, target, payload);
        ctx.setGlobal("machine-name", runtime.getName());
        _machines.put(runtime, ctx);
        
        // Remove it from the machine list once the machine has completed,
        // been cancelled or failed
        runtime.addMachineProgressListener(new MachineProgressListener() {
           @Override
           public void machineProgress(MachineProgressEvent event) {
              if (event.getNewState() == State.Completed
                      || event.getNewState() == State.Cancelled
                      || event.getNewState() == State.Failed) {
                  _machines.remove((MachineRuntime) event.getSource());
              }
           }
        });
            
        start(runtime, ctx);
        TimeKeeper.getDefault().start(runtime, ctx);
    }
    
    private void start(MachineRuntime runtime, AutomationContext ctx) throws MachineRuntimeException {
        runtime.start(ctx, ctx.getInitialPayload());
    }
    
    /**
     * Returns true only for a "timer" event on a registered runtime, even when the restart fails;
     * a failure is reported as an error message on the context's target. A "waiting-tick"
     * parameter must be an Integer and is passed to timerIdle, and that case still returns false.
     */
    @Override
    public boolean handleEvent(MachineRuntime machine, Object eventName, Object eventParam) {
        if("timer".equals(eventName)) {
            AutomationContext ctx = _machines.get(machine);
            if(ctx == null) {
                return false;
            }
            try {
                start(machine, ctx);
            } catch (MachineRuntimeException ex) {
                MachineMessageHandler.getDefault().error(ctx.getTarget(), String.format("Error starting machine: %s", ex.getMessage()));
            }
            return true;
        }
        else if("waiting-tick".equals(eventName)){
            int tick = (Integer)eventParam;
            machine.timerIdle(tick);
        }
        return false;
    }

    @Override
    public void stop(MachineRuntime runtime) {
        runtime.stop();
        _machines.remove(runtime);
        TimeKeeper.getDefault().stop(runtime);
    }

    @Override
    public void suspend(MachineRuntime runtime) {
        runtime.suspend();
    }

    @Override
    public void resume(MachineRuntime runtime) {
        runtime.resume();
    }
    
    /**
     * An in-memory store that adds globals and per-entity property maps to the read-only context,
     * and forwards progress to the runtime.
     */
    private static class DefaultAutomationContext extends AutomationContexts.ReadOnly {
        private final Map<EntityID, Map<Object, Object>> _properties = new HashMap<EntityID, Map<Object, Object>>();
        private final Map<Object, Object> _globals = new HashMap<Object, Object>();
        private final MachineRuntime _runtime;
        
        public DefaultAutomationContext(MachineRuntime runtime, DataObject target, Payload payload) {
            super(target, payload);
            _runtime = runtime;
        }
     
        @Override
        public Object getGlobal(Object key){
            return _globals.get(key);
        }
        
        @Override
        public void setGlobal(Object key, Object value) {
            _globals.put(key, value);
        }
        
        @Override
        public Object getProperty(EntityID entityID, Object key) {
            Map<Object, Object> map = _properties.get(entityID);
            if(map != null) {
                return map.get(key);
            }
            return null;
        }

        @Override
        public void setProperty(EntityID entityID, Object key, Object value) {
            setProperty(entityID, key, value, true);
        }

        /**
         * Each entity's properties live in a TreeMap, so its keys must be mutually comparable and
         * are kept sorted. With overwrite false an existing key keeps its value: setting "a" to 1
         * and then to 2 without overwrite leaves 1. The entity's map is still created on first use
         * either way.
         */
        @Override
        public void setProperty(EntityID entityID, Object key, Object value, boolean overwrite) {
            Map<Object, Object> map = _properties.get(entityID);
            if(map == null) {
                map = new TreeMap<Object, Object>();
                _properties.put(entityID, map);
            }
            if(overwrite || !map.containsKey(key)) {
                map.put(key, value);
            }
        }

        /**
         * Drops the entity's whole property map, so getProperty returns null for every key
         * afterwards.
         */
        @Override
        public void clearProperties(EntityID entityID) {
            _properties.remove(entityID);
        }
        
        @Override
        public void progress(String message, int percent) {
            _runtime.reportProgress(message, percent);
        }
    }
}
