package com.dalnono.elnero.ui.graph.view2d.layout;

/**
 * The layouts a graph view can apply. The name is shown to the user and maps back to the mode
 * through getMode.
 */
public enum LayoutMode {
    BLOCK("Block"),
    HIERARCHICAL("Hierarchical"),
    CIRCULAR("Circular"),
    ORGANIC("Organic"),
    INTERACTIVE_ORGANIC("Interactive Organic"),
    ALIGN_LEFT("Align Left"),
    ALIGN_RIGHT("Align Right"),
    ALIGN_TOP("Align Top"),
    ALIGN_BOTTOM("Align Bottom"),
    CENTER_HORIZONTALLY("Center Horizontally"),
    CENTER_VERTICALLY("Center Vertically");

    private final String _name;

    private LayoutMode(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public boolean isInteractive() {
        return this == INTERACTIVE_ORGANIC;
    }

    /**
     * Returns null when no mode has the name.
     */
    public static LayoutMode getMode(String name) {
        // Names must stay unique; with duplicates the first constant in declaration order wins.
        for (LayoutMode mode : values()) {
            // Exact, case-sensitive match, so renaming a display name changes which strings map
            // back to the mode.
            if (mode._name.equals(name)) {
                return mode;
            }
        }
        return null;
    }
}
