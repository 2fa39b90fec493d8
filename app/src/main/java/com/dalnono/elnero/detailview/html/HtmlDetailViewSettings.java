package com.dalnono.elnero.detailview.html;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Which boxes of the detail view's HTML are collapsed, kept between sessions. Each box's template
 * puts the display value and the sign for its key in place of ${expand-value} and ${expand-sign}.
 */
public class HtmlDetailViewSettings {
    /**
     * Each key is stored in the preferences as key + ".collapsed". These names must match the box
     * keys used in the templates.
     */
    public static final List<String> KEYS = Arrays.asList("photoBox", "linkBox", "linkInBox", "linkOutBox", "noteBox",
            "snippetBox1", "snippetBox2", "snippetBox3", "snippetBox4", "snippetBox5");

    private static Preferences prefs() {
        return NbPreferences.forModule(HtmlDetailViewSettings.class);
    }

    public static boolean isCollapsed(String key) {
        // A key that was never stored reads as false, so every box starts out expanded.
        return prefs().getBoolean(key + ".collapsed", false);
    }

    public static void setCollapsed(String key, boolean collapsed) {
        prefs().putBoolean(key + ".collapsed", collapsed);
    }

    /**
     * The CSS display value of the box's content.
     */
    public static String getDisplayValue(String key) {
        // A collapsed box gives "none" and an expanded one gives "block".
        return isCollapsed(key) ? "none" : "block";
    }

    public static String getDisplaySign(String key) {
        // A collapsed box shows "+" and an expanded one shows "-".
        return isCollapsed(key) ? "+" : "-";
    }
}
