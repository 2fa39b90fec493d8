package com.dalnono.elnero.automation;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Runtime state shared by the actions of one machine run: the target graph, globals and per-entity
 * properties.
 */
public interface AutomationContext {
    GraphID getTargetGraphID();
    DataObject getTarget();

    Payload getInitialPayload();
    
    Object getGlobal(Object var);
    
    void setGlobal(Object var, Object value);
    
    Object getProperty(EntityID entityID, Object var);
    
    void setProperty(EntityID entityID, Object var, Object value);
    
    /**
     * The four-argument form lets a caller suppress listener notification when setting an entity
     * property.
     */
    void setProperty(EntityID entityID, Object var, Object value, boolean notifyListeners);
    
    void clearProperties(EntityID entityID);

    EntityRegistry getEntityRegistry();
    
    /**
     * Update the display name of the progress indicator
     */
    void progress(String label);
    
    /**
     * Step the progress indicator
     * @param finished The total progress so far
     */
    void progress(int finished);
    
    /**
     * Update both the display name of the progress indicator and step it 
     * @param label The new label
     * @param finished The total progress so far
     */
    void progress(String label, int finished);
    
    /**
     * Gives the window and logger that belong to this run.
     */
    TopComponent getTopComponent();

    Logger getLogger();
}
