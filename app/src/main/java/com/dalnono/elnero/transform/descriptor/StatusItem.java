package com.dalnono.elnero.transform.descriptor;

/**
 * An item with display text, an enabled flag and a status that can only be read.
 */
public interface StatusItem {
    String getDisplayName();

    void setDisplayName(String name);

    String getDescription();

    void setDescription(String description);
    
    boolean isEnabled();

    void setEnabled(boolean enabled);
    
    Status getStatus();

    /**
     * The name with HTML markup for display; null to show the plain display name.
     */
    default String getHtmlDisplayName() {
        return null;
    }
}
