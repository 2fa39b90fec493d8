package com.elnero.guided.tour.ui;

import java.awt.Color;

/**
 * Colours of the tour dialogs.
 */
final class TutorialDefaults {

    /**
     * The close dialog uses this background, darker than the step one.
     */
    static final Color COLOR_START_BACKGROUND = new Color(0x26, 0x32, 0x38);
    static final Color COLOR_STEP_BACKGROUND = new Color(0x37, 0x47, 0x4f);
    static final Color COLOR_TEXT = Color.WHITE;

    private TutorialDefaults() {
    }
}
