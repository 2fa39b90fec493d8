package com.dalnono.elnero.util.ui.laf;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.modules.ModuleInstall;

/**
 * Module start-up. It puts every ElneroLAF value into the look-and-feel defaults, where the code
 * reads them through UIManager.getLookAndFeelDefaults(): colours as Color, "-font" keys as Font,
 * whole numbers as Integer and anything else as its compiled string.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        ElneroLAF laf = ElneroLAF.getDefault();
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        for (String key : laf.getKeys()) {
            String raw = laf.getRawString(key);
            Object value;
            if (ElneroLAF.isColor(raw)) {
                value = laf.getColor(key);
            } else if (key.endsWith("-font")) {
                value = laf.getFont(key);
            } else if (raw.matches("-?\\d+")) {
                value = laf.getInt(key);
            } else {
                value = laf.getCompiledString(key);
            }
            defaults.put(key, value);
        }
        ElneroLAF.updateLookAndFeelDefaults();
    }
}
