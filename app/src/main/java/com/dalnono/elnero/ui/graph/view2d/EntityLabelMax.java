/*
 * Lists the label kinds whose text length can be capped, each with a preference name for its
 * maximum, a preference name for whether the cap is on, and a default maximum. The enabled and max
 * fields start null and are filled in by EntityLabelOptions. Because enum constants are
 * singletons, these cached values are shared by every user of the constant.
 */
package com.dalnono.elnero.ui.graph.view2d;

public enum EntityLabelMax {
    VALUE("value.label", 32),
    NOTES("notes.label", 50),
    NOTES_LINES("notes.lines.label", 100),
    NORTH("north.overlay", 32),
    WEST("west.overlays", 18);
    
    private static final String PREF_PREFIX = "elnero.entity.";
    private static final String PREF_SUFFIX = ".max";
    private static final String PREF_ENABLED = ".enabled";
    
    private final String maxPrefName;
    private final String enabledPrefName;
    private final int defaultMax;
    
    /**
     * null means the value has not yet been read from preferences.
     */
    private Boolean enabled;
    private Integer max;
    
    private EntityLabelMax(String prefName, int defaultMax) {
        // For example, VALUE gives "elnero.entity.value.label.max" and
        // "elnero.entity.value.label.max.enabled".
        this.maxPrefName = PREF_PREFIX + prefName + PREF_SUFFIX;
        this.enabledPrefName = this.maxPrefName + PREF_ENABLED;
        this.defaultMax = defaultMax;
    }

    public String getMaxPreferenceName() {
        return maxPrefName;
    }
    
    public String getEnabledPreferenceName() {
        return enabledPrefName;
    }

    public int getDefaultMax() {
        return defaultMax;
    }
    
    public Boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }
}
