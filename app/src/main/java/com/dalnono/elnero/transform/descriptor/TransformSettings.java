/*
 * Per-transform settings that are also a DataSource: a dirty flag, enabled, disclaimer, help,
 * run-with-all and favourite flags, plus a popup and a visibility for each field keyed by
 * PropertyDescriptor.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

public interface TransformSettings extends DataSource {
    /**
     * Reports whether settings changed since the last markClean() call.
     */
    boolean isDirty();
    void markClean();
    boolean isEnabled();
    void setEnabled(boolean enabled);
    boolean isDisclaimerAccepted();
    void setDisclaimerAccepted(boolean isAccepted);
    boolean showHelp();
    void setShowHelp(boolean show);
    Popup getPopup(PropertyDescriptor field);
    void setPopup(PropertyDescriptor field, Popup popup);
    Visibility getVisibility(PropertyDescriptor field);
    void setVisibility(PropertyDescriptor field, Visibility visibility);
    /**
     * Whether the transform runs on all selected entities without asking.
     */
    boolean isRunWithAll();
    void setRunWithAll(boolean runWithAll);
    boolean isFavorite();
    void setFavorite(boolean favorite);
}
