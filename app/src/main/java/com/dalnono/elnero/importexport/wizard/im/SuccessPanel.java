/*
 * Shows the import summary after a successful run: setResult builds a bold title, the given text
 * in a disabled area and a hint to press Finish, all added to the panel's center.
 */
package com.dalnono.elnero.importexport.wizard.im;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class SuccessPanel extends JPanel {
    void setResult(String result) {
        setLayout(new BorderLayout());

        JLabel title = new JLabel("Import Complete");
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize()+1));

        JTextArea text = new JTextArea(result);
        text.setBackground(title.getBackground());
        // Tab size 4 keeps the tab-separated count and name columns of the summary narrow.
        text.setTabSize(4);
        text.setEnabled(false);
        // The text is disabled so it cannot be edited; the disabled colour comes from the theme's
        // text area foreground key.
        text.setDisabledTextColor(UIManager.getLookAndFeelDefaults().getColor("TextArea.foreground"));
         
        JLabel finishLabel = new JLabel("Click Finish to close the wizard.");
        finishLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel northPanel = new JPanel(new BorderLayout(10, 10));
        northPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        northPanel.add(title, BorderLayout.NORTH);
        northPanel.add(text);

        // The title and text sit in the north of an outer panel so they stay at the top while the
        // Finish hint is pinned to the bottom.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(finishLabel, BorderLayout.SOUTH);
        
        add(panel, BorderLayout.CENTER);
    }
}
