package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.ui.components.TransparentPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * UI component for the privacy mode panel in the wizard where the user configures the privacy mode.
 */
public class PrivacyModeWizardPanel extends JPanel {

    /**
     * Wizard mode: changes stay local and the long descriptions are shown.
     */
    private final PrivacyModeComboBox _combo = new PrivacyModeComboBox(true);

    public PrivacyModeWizardPanel() {
        setLayout(new BorderLayout());
        add(_combo, BorderLayout.NORTH);
        // Fills the remaining space so the combo stays at the top.
        add(new TransparentPanel(), BorderLayout.CENTER);
    }

    public PrivacyMode getPrivacyMode() {
        return _combo.getPrivacyMode();
    }

    public void setPrivacyMode(PrivacyMode mode) {
        _combo.setPrivacyMode(mode);
    }

}
