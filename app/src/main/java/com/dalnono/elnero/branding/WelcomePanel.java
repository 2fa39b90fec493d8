package com.dalnono.elnero.branding;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * The welcome page of the startup wizard: a title and a short introduction from the bundle.
 */
class WelcomePanel extends JPanel {

    WelcomePanel() {
        // The 12-pixel vertical gap between title and text matches the 12-pixel empty border on
        // every side.
        super(new BorderLayout(0, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel title = new JLabel(NbBundle.getMessage(WelcomePanel.class, "WelcomePanel.title.text"));
        // The title keeps the label's font family, set bold and two points larger than the
        // default.
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize() + 2f));
        add(title, BorderLayout.NORTH);
        add(new JLabel(NbBundle.getMessage(WelcomePanel.class, "WelcomePanel.text")), BorderLayout.CENTER);
    }
}
