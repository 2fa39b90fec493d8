package com.dalnono.elnero.branding;

import com.dalnono.elnero.util.ui.BrowseAction;

/**
 * Opens the run transform page in the browser.
 */
public class RunTransformTeaseAction extends BrowseAction {
    /**
     * Clicking only opens this page in the browser; no transform runs here.
     */
    public RunTransformTeaseAction() {
        super("http://www.vendor.example/redirect/runtransform.html");
    }

    @Override
    public String getName() {
        return "Run Transform";
    }
}
