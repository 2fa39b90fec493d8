/*
 * Implements the CloudSave entry points by handing each request to the shared SaveToCloudAction
 * instance; the one-argument form never saves inline on the event thread, and any exception is
 * reported through the platform handler instead of being thrown.
 */
package com.elnero.cloud.ui.save;

import com.elnero.cloud.CloudSave;
import com.dalnono.elnero.core.GraphID;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

public class DefaultCloudSave implements CloudSave {
    @Override
    public void save(final GraphID elneroGraphID) {
        save(elneroGraphID, false);
    }
    
    @Override
    public void save(final GraphID elneroGraphID, final boolean saveInEDT) {
        try {
            // Save to Cloud
            SaveToCloudAction action = SystemAction.get(SaveToCloudAction.class);
            action.save(elneroGraphID, saveInEDT);
        } catch(Exception ex) { 
            Exceptions.printStackTrace(ex);
        }
    }
}
