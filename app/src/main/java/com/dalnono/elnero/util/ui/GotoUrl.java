package com.dalnono.elnero.util.ui;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.awt.HtmlBrowser;

/**
 * Opens a web address in the browser.
 */
public class GotoUrl {

    private static final Logger LOG = Logger.getLogger(GotoUrl.class.getName());

    private GotoUrl() {
    }

    public static void show(String url) {
        try {
            // Opens in the external browser. A malformed address is only logged, never thrown to
            // the caller.
            HtmlBrowser.URLDisplayer.getDefault().showURLExternal(new URL(url));
        } catch (MalformedURLException ex) {
            LOG.log(Level.WARNING, "Invalid URL: {0}", url);
        }
    }
}
