/*
 * When the module starts, reloads the backup list from disk, then queues RecoveryStartupRunner on
 * the UI run queue under the title "Graph Recovery".
 */
package com.elnero.recovery.ui;

import com.elnero.recovery.ui.prompt.RecoveryStartupRunner;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    
    @Override
    public void restored() {
        RecoveryUtility.listBackups(true);
        UIRunQueue.instance().queue(2147483597, "Graph Recovery", new RecoveryStartupRunner());
    }
    
}
