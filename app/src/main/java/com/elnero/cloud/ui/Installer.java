/*
 * When the module is restored, queues a call that initializes the default CloudAuth with the cloud
 * cases link off, rather than running it inline.
 */
package com.elnero.cloud.ui;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    @Override
    public void restored() {
        UIRunQueue.instance().queue(2, () -> {
            CloudAuth.getDefault().init(false);
        });
    }
}
