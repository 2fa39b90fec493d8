/*
 * Orders wizard segments by ascending getPosition. Equal positions compare as 0, so a stable sort
 * keeps their existing order.
 */
package com.dalnono.elnero.welcome.impl;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.util.Comparator;

class WizardSegmentComparator implements Comparator<WizardSegment> {

    @Override
    public int compare(WizardSegment o1, WizardSegment o2) {
        return Integer.valueOf(o1.getPosition()).compareTo(o2.getPosition());
    }
}
