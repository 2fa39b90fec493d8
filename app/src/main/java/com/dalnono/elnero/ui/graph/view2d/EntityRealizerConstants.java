package com.dalnono.elnero.ui.graph.view2d;

/**
 * Sizes shared by the entity realizers and painters.
 */
public final class EntityRealizerConstants {
    /** Size in pixels of the entity image drawn in a node. */
    public static final int IMAGE_SIZE = 48;

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private EntityRealizerConstants() {
    }
}
