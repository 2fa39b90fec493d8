/*
 * On NetBeans module startup, runs RecoveryUtility.listBackups with argument true.
 */
package com.elnero.recovery.ui;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    @Override
    public void restored () {
        RecoveryUtility.listBackups(true);
    }
}
