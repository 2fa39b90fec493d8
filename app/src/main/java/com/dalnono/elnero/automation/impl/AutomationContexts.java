/*
 * Provides a ReadOnly automation context bound to one target DataObject and its initial payload.
 * It resolves the target's graph ID, entity registry and open editor window, while globals, entity
 * properties and progress reports are accepted and dropped. Because the context is also its own
 * Logger, every log call is forwarded to the default MachineMessageHandler together with the
 * target.
 */
package com.dalnono.elnero.automation.impl;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Logger;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.util.Set;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

public class AutomationContexts {

    private AutomationContexts() {
    }

    public static class ReadOnly implements AutomationContext, Logger {
        private DataObject _target;
        private Payload _initialPayload;
        
        public ReadOnly(DataObject target, Payload payload) {
            _target = target;
            _initialPayload = payload;
        }
        
        @Override
        public GraphID getTargetGraphID() {
            // Assumes the target is a GraphDataObject; any other DataObject makes this cast throw
            // ClassCastException, and getEntityRegistry calls this first.
            GraphDataObject d = (GraphDataObject) _target;
            return d.getGraphID();
        }

        @Override
        public DataObject getTarget() {
            return _target;
        }

        @Override
        public Payload getInitialPayload() {
            return _initialPayload;
        }

        /**
         * Globals and properties are never stored: reads always give null and every write or clear
         * is ignored.
         */
        @Override
        public Object getGlobal(Object key) {
            return null;
        }

        @Override
        public void setGlobal(Object key, Object value) {
        }

        @Override
        public Object getProperty(EntityID entityID, Object key) {
            return null;
        }

        @Override
        public void setProperty(EntityID entityID, Object key, Object value) {
        }

        @Override
        public void setProperty(EntityID entityID, Object key, Object value, boolean unique) {
        }

        @Override
        public void clearProperties(EntityID entityID) {
        }

        @Override
        public EntityRegistry getEntityRegistry() {
            // Prefers the registry of the target's graph and falls back to the default registry
            // when there is no graph ID or no registry for it.
            GraphID graphID = getTargetGraphID();
            EntityRegistry registry = null;
            if (graphID != null) {
                registry = EntityRegistry.forGraphID(graphID);
            }
            
            if(registry == null){
                registry = EntityRegistry.getDefault();
            }
            return registry;
        }

        @Override
        public void progress(String message) {
            // Both short forms feed the three-argument form, passing -1 or null for the missing
            // part; that form does nothing here.
            progress(message, -1);
        }

        @Override
        public void progress(int value) {
            progress(null, value);
        }

        @Override
        public void progress(String message, int value) {
        }
        
        @Override
        public TopComponent getTopComponent() {
            // Finds the open graph editor whose lookup holds a GraphCookie equal to the target's;
            // returns null if the target has no cookie or no open editor matches.
            GraphCookie graphCookie = getGraphCookie();
            if(graphCookie != null){
                Set<TopComponent> openTCs = GraphEditorRegistry.getDefault().getOpen();
                for (TopComponent tc : openTCs) {
                    GraphCookie c2 = tc.getLookup().lookup(GraphCookie.class);
                    if(graphCookie.equals(c2)){
                        return tc;
                    }
                }
            }
            return null;
        }
        
        private GraphCookie getGraphCookie(){
            return getTarget().getLookup().lookup(GraphCookie.class);
        }

        @Override
        public Logger getLogger() {
            // Returns itself, so the logging methods below receive every message and tag it with
            // the target.
            return this;
        }

        @Override
        public void debug(String message, Object... args) {
            MachineMessageHandler.getDefault().debug(getTarget(), message, args);
        }

        @Override
        public void info(String message, Object... args) {
            MachineMessageHandler.getDefault().info(getTarget(), message, args);
        }

        @Override
        public void note(String message, Object... args) {
            MachineMessageHandler.getDefault().note(getTarget(), message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            // warn is forwarded to the handler's warning method.
            MachineMessageHandler.getDefault().warning(getTarget(), message, args);
        }

        @Override
        public void error(Exception ex) {
            MachineMessageHandler.getDefault().error(getTarget(), ex);
        }
        
        @Override
        public void error(String message, Object... args) {
            MachineMessageHandler.getDefault().error(getTarget(), message, args);
        }

        @Override
        public void error(String message, Exception ex, Object... args) {
            MachineMessageHandler.getDefault().error(getTarget(), message, ex, args);
        }
    }
}
