/*
 * Gets localized UI strings from the package's resource bundle through NbBundle, with one static
 * accessor for each key.
 */
package com.dalnono.elnero.ui.graph.actions;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_BookmarkAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_BookmarkAction");
    }

    static String CTL_FirstRunNoAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FirstRunNoAction");
    }

    static String CTL_GenerateGraphAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_GenerateGraphAction");
    }

    static String CTL_RefreshImagesAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RefreshImagesAction");
    }

    static String CTL_SelectBookmarkAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SelectBookmarkAction");
    }

    static String CTL_UndoAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_UndoAction");
    }

    /**
     * The private constructor prevents instances; all access goes through the static methods.
     */
    private Bundle() {
    }
}
