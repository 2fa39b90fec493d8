package com.dalnono.elnero.util.ui.wizard;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;

/**
 * Create new WizardSegments on demand.
 *
 */
public interface WizardSegmentFactory {
    /**
     * Create a new WizardSegment.
     *
     * @return the new segment
     */
    WizardSegment createSegment();
}
