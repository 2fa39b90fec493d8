package com.dalnono.elnero.util.ui;

/**
 * A side of a window or screen.
 */
public enum Direction {
    /**
     * Compass names stand for sides: NORTH is the top edge and WEST the left.
     */
    NORTH, SOUTH, EAST, WEST
}
