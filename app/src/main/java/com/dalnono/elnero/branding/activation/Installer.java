/*
 * Module lifecycle hook whose restored callback does nothing.
 */
package com.dalnono.elnero.branding.activation;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
    }
    
}
