/*
 * Supplies localized strings for the chat box package, each method reading the key of the same
 * name from the NbBundle resource bundle tied to this class. The keys cover the chat box action,
 * its window title and hint, and labels for the text colour settings. The private constructor
 * keeps the class a static holder that is never instantiated.
 */
package com.dalnono.elnero.chat.box;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_ChatBoxAction() {
        // NbBundle.getMessage throws MissingResourceException if the key is absent from the
        // bundle.
        return NbBundle.getMessage(Bundle.class, "CTL_ChatBoxAction");
    }

    static String CTL_ChatBoxDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_ChatBoxDescription");
    }

    static String CTL_ChatBoxTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ChatBoxTopComponent");
    }

    static String CTL_ChatColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_ChatColor");
    }

    static String CTL_LinkColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_LinkColor");
    }

    static String CTL_LogDebugColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_LogDebugColor");
    }

    static String CTL_LogErrorColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_LogErrorColor");
    }

    static String CTL_LogInfoColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_LogInfoColor");
    }

    static String CTL_LogWarningColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_LogWarningColor");
    }

    static String CTL_TimeColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_TimeColor");
    }

    static String CTL_UserNameColor() {
        return NbBundle.getMessage(Bundle.class, "CTL_UserNameColor");
    }

    static String HINT_ChatBoxTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ChatBoxTopComponent");
    }

    private Bundle() {
    }
}
