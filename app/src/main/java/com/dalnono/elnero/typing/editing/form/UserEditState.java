package com.dalnono.elnero.typing.editing.form;

/**
 * Class that defines whether the user is currently editing some variable value.
 */
public class UserEditState {

    /**
     * Global flag shared by all inputs and not synchronised. It is meant to be set and read on the
     * event thread only.
     */
    private static boolean userEditing = false;

    /**
     *
     * @return True if the user is currently editing a variable value.
     */
    public static boolean isUserEditing() {
        return userEditing;
    }

    /**
     * Sets the user editing state.
     *
     * @param userEditing - The new user editing state.
     */
    public static void setUserEditing(boolean userEditing) {
        UserEditState.userEditing = userEditing;
    }
}
