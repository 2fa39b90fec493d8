/*
 * On application close, puts the overview window back into its full mode if the list view last
 * docked it to the side.
 */
package com.dalnono.elnero.view.list;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    @Override
    public boolean closing() {
        if(OverviewReset.isReset()) {
            OverviewReset.getDefault().doReset();
        }
        return true;
    }
}
