package com.dalnono.elnero.util.ui.fonts;

/**
 * A font size the user can set in the Display options. Implementations are registered in the
 * default Lookup and listed by {@link FontSizeRegistry}.
 */
public abstract class FontSizeDescriptor {

    /**
     * Key under which the size is stored.
     */
    public abstract String getName();

    public abstract String getDisplayName();

    public abstract int getDefaultFontSize();

    /**
     * Editor bounds; FontSizeRegistry.setFontSize does not enforce them.
     */
    public abstract int getMinFontSize();

    public abstract int getMaxFontSize();

    public boolean isEditable() {
        return true;
    }

    /**
     * Shown instead of the size editor when the size is not editable.
     */
    public String nonEditableReason() {
        return null;
    }

    public boolean isRestartRequired() {
        return false;
    }
}
