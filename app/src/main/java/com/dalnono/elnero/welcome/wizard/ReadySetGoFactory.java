/*
 * Supplies the Ready segment only once: the first call clears the stored first-run flag and
 * returns a segment at position 1000, and every later call returns null.
 */
package com.dalnono.elnero.welcome.wizard;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;

public class ReadySetGoFactory implements WizardSegmentFactory {

    @Override
    public WizardSegment createSegment() {
        if(ReadySetGoSegment.isFirstRun()){
            ReadySetGoSegment.setFirstRun(false);
            
            return new ReadySetGoSegment(1000);
        }
        return null;
    }
}
