/*
 * Typed static accessors for localized strings of this package's NetBeans resource bundle, one
 * method per key. Each looks up its key with NbBundle against this class, so the key must exist in
 * the package's bundle properties or the lookup throws a MissingResourceException when called.
 */
package com.dalnono.elnero.collab.ui;

import org.openide.util.NbBundle;

/**
 * Callers use these methods instead of literal keys, so a renamed key needs both the method and
 * the properties entry changed.
 */
class Bundle {
    static String CTL_ChatFilterAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ChatFilterAction");
    }
    static String CTL_CollaborationToggleAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_CollaborationToggleAction");
    }
    static String CTL_SelectedAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SelectedAction");
    }
    static String CTL_ShareCurrentGraph() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShareCurrentGraph");
    }
    /**
     * The ICO_ values are not display text; CollaborationToggleAction passes them to
     * ResizableIcons.fromResource as icon resource paths.
     */
    static String ICO_Connected() {
        return NbBundle.getMessage(Bundle.class, "ICO_Connected");
    }
    static String ICO_Disconnected() {
        return NbBundle.getMessage(Bundle.class, "ICO_Disconnected");
    }
    static String ICO_NotShared() {
        return NbBundle.getMessage(Bundle.class, "ICO_NotShared");
    }
    static String MC_Debug() {
        return NbBundle.getMessage(Bundle.class, "MC_Debug");
    }
    static String MC_Error() {
        return NbBundle.getMessage(Bundle.class, "MC_Error");
    }
    static String MC_Graph_Other() {
        return NbBundle.getMessage(Bundle.class, "MC_Graph_Other");
    }
    static String MC_Graph_Own() {
        return NbBundle.getMessage(Bundle.class, "MC_Graph_Own");
    }
    static String MC_Info() {
        return NbBundle.getMessage(Bundle.class, "MC_Info");
    }
    static String MC_Missing() {
        return NbBundle.getMessage(Bundle.class, "MC_Missing");
    }
    static String MC_Notify_Other() {
        return NbBundle.getMessage(Bundle.class, "MC_Notify_Other");
    }
    static String MC_Notify_Own() {
        return NbBundle.getMessage(Bundle.class, "MC_Notify_Own");
    }
    static String MC_Warning() {
        return NbBundle.getMessage(Bundle.class, "MC_Warning");
    }
    /**
     * Private constructor; the class only offers static lookups and is never instantiated.
     */
    private Bundle() {
    }
}
