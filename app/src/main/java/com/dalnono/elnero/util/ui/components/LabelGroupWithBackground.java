/*
 * A LabelWithBackground that can be tied to a group so every member reports the same preferred
 * width, the widest natural width in the group, which makes stacked labels line up. groupLabels
 * must be called first; ungrouped labels behave like their base class.
 */
package com.dalnono.elnero.util.ui.components;

import java.awt.Dimension;

public class LabelGroupWithBackground extends LabelWithBackground {
    public LabelGroupWithBackground[] group;
    private int maxWidth = 0;

    public LabelGroupWithBackground(String text) {
        super(text);
    }

    public LabelGroupWithBackground() {
    }

    /**
     * A group of one or fewer behaves as ungrouped, and the height is always the label's own.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        int widthInc = 0;
        if (this.group != null && this.group.length > 1) {
            return new Dimension(this.getMaxWidth() + widthInc, d.height);
        } else {
            d.width += widthInc;
            return d;
        }
    }

    private int getMaxWidth() {
        // The width is computed on the first call from any member and written to every member, so
        // later text changes are not reflected. For example, widths of 40, 55 and 70 make all
        // three report 70.
        if (this.maxWidth == 0 && this.group != null) {
            int max = 0;
            LabelGroupWithBackground[] labels = this.group;
            int count = labels.length;

            LabelGroupWithBackground value;
            for (int i = 0; i < count; ++i) {
                value = labels[i];
                max = Math.max(value.getSuperPreferredWidth(), max);
            }

            labels = this.group;
            count = labels.length;

            for (int i = 0; i < count; ++i) {
                value = labels[i];
                value.maxWidth = max;
            }
        }

        return this.maxWidth;
    }

    /**
     * Calling the base class directly keeps measuring from recursing into getMaxWidth.
     */
    private int getSuperPreferredWidth() {
        return super.getPreferredSize().width;
    }

    /**
     * Every label stores the same array object as its group.
     */
    public static void groupLabels(LabelGroupWithBackground[] array) {
        LabelGroupWithBackground[] labels = array;
        int count = array.length;

        for (int i = 0; i < count; ++i) {
            LabelGroupWithBackground label = labels[i];
            label.group = array;
        }

    }
}
