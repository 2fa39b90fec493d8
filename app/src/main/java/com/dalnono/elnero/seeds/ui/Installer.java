/*
 * On module start, defers hub-opener setup until the UI is ready and clears hub filters once after
 * an auto-update wizard run.
 */
package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.util.AutoUpdatePrefs;

import org.openide.modules.ModuleInstall;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {
    public void restored() {
        WindowManager.getDefault().invokeWhenUIReady(HubOpenerMonitor::init);

        if (AutoUpdatePrefs.hasAutoUpdateWizardRun()) {
            HubFilterManager.getInstance().clear();
            // Resetting the flag makes the filter clear happen only once for each wizard run.
            AutoUpdatePrefs.setAutoUpdateWizardRun(false);
        }
    }
}
