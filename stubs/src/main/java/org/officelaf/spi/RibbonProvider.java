/*
 * Stand-in for org.officelaf.spi.RibbonProvider of the officelaf NetBeans module (not served by
 * any registry): it hands out the application's one ribbon.
 */
package org.officelaf.spi;

import org.pushingpixels.flamingo.api.ribbon.JRibbon;

public class RibbonProvider {
    private static RibbonProvider defaultProvider;
    private JRibbon ribbon;

    public static synchronized RibbonProvider getDefault() {
        if (defaultProvider == null) {
            defaultProvider = new RibbonProvider();
        }
        return defaultProvider;
    }

    /**
     * The same ribbon on every call, created on first use, so whatever callers configure on it
     * (tooltips, help button) stays in place.
     */
    public synchronized JRibbon getRibbon() {
        if (ribbon == null) {
            ribbon = new JRibbon();
        }
        return ribbon;
    }
}
