package com.dalnono.elnero.licensing.ui.wizard.licensed;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ChangeListener;

/**
 * Form for typing a license key; every edit raises a change event.
 */
public class LicenseKeyPanel extends JPanel {
    /**
     * Listeners added through addChangeListener are told of every document change of the key
     * field.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    public LicenseKeyPanel() {
        initComponents();
        // Added after initComponents, so only user edits and setLicenseKey fire change events.
        _license.getDocument().addDocumentListener(_changeSupport);
    }

    private void initComponents() {
        _prompt = new JLabel();
        _license = new JTextField();
        _hint = new JLabel();

        _prompt.setText("License key:");
        _prompt.setLabelFor(_license);

        // The key is shown bold and one point larger than the field's default font.
        _license.setFont(_license.getFont().deriveFont(Font.BOLD, _license.getFont().getSize() + 1));

        // A smaller grey hint sits under the field.
        _hint.setFont(_hint.getFont().deriveFont(_hint.getFont().getSize() - 1f));
        _hint.setForeground(new Color(153, 153, 153));
        _hint.setText("Enter the license key you received with your purchase, with or without dashes.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The field keeps a fixed width of 301. The trailing gap takes any extra width, so the
        // column stays left-aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(_prompt)
                        .addComponent(_license, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
                        .addComponent(_hint))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The field keeps a fixed height of 27. The trailing gap takes any extra height, so the
        // rows stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(_prompt)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_license, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_hint)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Trimmed, so surrounding spaces never reach validation or the stored settings.
     */
    public String getLicenseKey() {
        return _license.getText().trim();
    }

    public void setLicenseKey(String key) {
        _license.setText(key);
    }

    /**
     * The listener hears of every edit, including text set through setLicenseKey.
     */
    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    private JLabel _prompt;
    private JTextField _license;
    private JLabel _hint;
}
