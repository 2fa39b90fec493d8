/*
 * Acts as a fixed root row: status is always Ready, it is always enabled, and its name and
 * description are constants. Its application list starts empty and is handed out directly for
 * callers to fill.
 */
package com.dalnono.elnero.transform.manager;

import java.util.ArrayList;
import java.util.List;

public class TransformRegistry implements TransformRowItem {
    private List<TransformApplication> _apps;
    
    public TransformRegistry() {
        _apps = new ArrayList<TransformApplication>();
    }
    
    public List<TransformApplication> getApplications() {
        return _apps;
    }
    
    @Override
    public TransformStatus getStatus() {
        return TransformStatus.Ready;
    }

    @Override
    public String getDisplayName() {
        return "registry";
    }

    @Override
    public String getDescription() {
        return "Transform Registry";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Calls have no effect, so isEnabled keeps returning true.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }
 
}
