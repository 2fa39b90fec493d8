/*
 * Action that opens a fixed page in the browser through BrowseAction, giving its own label and
 * icon resource; nothing is sent to a server here.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.util.ui.BrowseAction;

/**
 * Opens the save to server page in the browser.
 */
public class SaveToServerAction extends BrowseAction {
    public SaveToServerAction() {
        super("http://www.vendor.example/redirect/savetoserver.html");
    }

    @Override
    public String getName() {
        return "Save to Server";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/branding/SaveToServer.png";
    }
}
