/*
 * Routes machine log messages for a target graph into that target's runtime panel, which it finds
 * through the default progress monitor. Info, note, warning and error each map to the panel's
 * matching log call after formatting. Debug messages are dropped, and nothing is logged when no
 * panel exists or when the monitor is of another type.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.MachineProgressMonitor;

import org.openide.loaders.DataObject;

public class MachineRuntimeMessageHandler extends MachineMessageHandler {

    @Override
    public void debug(DataObject target, String message, Object... args) {
    }

    @Override
    public void info(DataObject target, String message, Object... args) {
        MachineRuntimeView view = getRuntimeView(target);
        if (view != null) {
            view.logInfo(format(message, args));
        }
    }

    @Override
    public void warning(DataObject target, String message, Object... args) {
        MachineRuntimeView view = getRuntimeView(target);
        if (view != null) {
            view.logWarning(format(message, args));
        }
    }

    @Override
    public void error(DataObject target, String message, Object... args) {
        MachineRuntimeView view = getRuntimeView(target);
        if (view != null) {
            view.logError(format(message, args));
        }
    }
    
    /**
     * Null unless the default monitor is a DefaultMachineProgressMonitor that holds a panel for
     * this target.
     */
    private MachineRuntimeView getRuntimeView(DataObject target){
        MachineProgressMonitor monitor = MachineProgressMonitor.getDefault();
        if(monitor instanceof DefaultMachineProgressMonitor){
            DefaultMachineProgressMonitor dmpm = (DefaultMachineProgressMonitor) monitor;
            return dmpm.getComponent(target);
        }
        return null;
    }

    @Override
    public void note(DataObject target, String message, Object... args) {
        MachineRuntimeView view = getRuntimeView(target);
        if (view != null) {
            view.logNotification(format(message, args));
        }
    }
}
