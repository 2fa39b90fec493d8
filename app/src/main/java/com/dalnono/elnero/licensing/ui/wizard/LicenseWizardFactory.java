/*
 * Supplies the license wizard as a segment at position 50, returning whatever
 * LicenseWizard.createSegment gives, which may be null.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;

public class LicenseWizardFactory implements WizardSegmentFactory{
    @Override
    public WizardSegment createSegment() {
        return LicenseWizard.createSegment(50);
    }
}
