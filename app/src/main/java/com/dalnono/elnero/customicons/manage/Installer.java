/*
 * Empties the icon temporary directory each time the module is restored.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.customicons.imex.IconTempDir;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        IconTempDir.clear();
    }
    
}
