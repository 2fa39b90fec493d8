/*
 * On module restore, sets the system property elnero.show-weight to "true" and registers a
 * MaintainViewlets listener on the default transform result handler.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.transform.runner.api.TransformResultHandler;
import com.dalnono.elnero.transform.runner.viewlets.MaintainViewlets;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall
{
    @Override
    public void restored() 
    {
        System.setProperty("elnero.show-weight", "true");
        
        TransformResultHandler.getDefault().addPropertyChangeListener(new MaintainViewlets());
    }
    
}
