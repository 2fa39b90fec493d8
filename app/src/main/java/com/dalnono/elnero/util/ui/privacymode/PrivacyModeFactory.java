/*
 * Adds the privacy mode wizard segment only when no mode is stored yet. In that case it stores
 * DEFAULT_MODE right away and returns a segment at position 85; otherwise it returns null and no
 * segment is shown.
 */
package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;

public class PrivacyModeFactory implements WizardSegmentFactory {

    @Override
    public WizardSegment createSegment() {
        if (!PrivacyModeSettings.getInstance().isPrivacyModeSet()) {
            PrivacyMode mode = PrivacyMode.DEFAULT_MODE;
            PrivacyModeSettings.getInstance().setPrivacyMode(mode);
            return new PrivacyModeSegment(85);
        }

        return null;
    }

}
