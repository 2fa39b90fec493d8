/*
 * Supplies localized strings for the users window: each static method looks up one fixed key with
 * NbBundle, which reads the resource bundle in this class's package.
 */
package com.dalnono.elnero.chat.users;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_UsersAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_UsersAction");
    }

    static String CTL_UsersDescription() {
        return NbBundle.getMessage(Bundle.class, "CTL_UsersDescription");
    }

    static String CTL_UsersTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_UsersTopComponent");
    }

    static String HINT_UsersTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_UsersTopComponent");
    }

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private Bundle() {
    }
}
