package com.dalnono.elnero.branding;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;

/**
 * Puts the welcome page first in the startup wizard until it has been finished once.
 */
public class WelcomeSegmentFactory implements WizardSegmentFactory {

    @Override
    public WizardSegment createSegment() {
        // A new segment is built on every call; the argument goes to WelcomeSegment unchanged.
        return WelcomeSegment.segment(10);
    }
}
