/*
 * Module installer hook that, when the module is restored, queries the default feeder registry
 * once and discards the result.
 */
package com.dalnono.elnero.feeder.websocket;

import com.dalnono.elnero.feeder.FeederRegistry;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    
    @Override
    public void restored(){
        // Looking up the feeders instantiates them
        FeederRegistry.getDefault().getFeeders();
    }
}
