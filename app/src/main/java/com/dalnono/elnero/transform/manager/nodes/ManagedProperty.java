/*
 * Declares the popup, internal and readonly flags of a property, plus queries for whether
 * visibility, readonly and popup may be changed.
 */
package com.dalnono.elnero.transform.manager.nodes;

public interface ManagedProperty{
    boolean isPopup();
    void setPopup(boolean popup);
    void setInternal(boolean internal);
    boolean isInternal();
    boolean canChangeVisibility();
    boolean canChangeReadonly();
    boolean canChangePopup();
    boolean isReadonly();
    void setReadonly(boolean readonly);
}
