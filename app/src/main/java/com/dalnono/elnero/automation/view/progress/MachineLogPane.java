/*
 * A log pane whose font size comes from the shared font-size registry under the machine-log key.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.util.ui.LogPane;
import com.dalnono.elnero.util.ui.fonts.FontSizeRegistry;

public class MachineLogPane extends LogPane {
    public int getFontSize() {
        return FontSizeRegistry.getDefault().getFontSize("machineLogFontSize");
    }
}
