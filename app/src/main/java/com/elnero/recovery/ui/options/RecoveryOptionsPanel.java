/*
 * A settings sub-panel that shows a fixed explanatory text and one checkbox for turning graph
 * recovery on or off. The checkbox is synced with the recovery flag in BackupPreferences: update()
 * copies the stored value into it, and applyChange() writes its state back. Between those two
 * calls, each click on the checkbox is reported to the listener passed to setChangeListener. The
 * nested Provider is the factory that creates the panel.
 */
package com.elnero.recovery.ui.options;

import com.elnero.recovery.ui.BackupPreferences;
import com.dalnono.elnero.util.ui.options.OptionsSubPanel;
import com.dalnono.elnero.util.ui.options.files.FilesSubPanelFactory;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class RecoveryOptionsPanel extends OptionsSubPanel {

    /**
     * Holds the recovery flag that has not been saved yet. It is read by applyChange and written
     * by update.
     */
    private JCheckBox enableRecoveryCheckBox;
    private JTextArea textArea;

    /**
     * Creates new form RecoveryOptionsPanel
     */
    public RecoveryOptionsPanel() {
        initComponents();
    }

    @Override
    public String getTitle() {
        return NbBundle.getMessage(RecoveryOptionsPanel.class, "RecoveryOptionsPanel.title");
    }

    /**
     * Discards any unsaved click by reloading the checkbox from the stored preference.
     */
    @Override
    public void update() {
        boolean recoveryEnabled = BackupPreferences.getInstance().isRecoveryEnabled();
        enableRecoveryCheckBox.setSelected(recoveryEnabled);
    }

    /**
     * Saves whatever the checkbox shows now, whether or not the user changed it.
     */
    @Override
    public void applyChange() {
        BackupPreferences.getInstance().setRecoveryEnabled(enableRecoveryCheckBox.isSelected());
    }

    /**
     * Each call adds one more action listener and none are removed, so a listener passed twice is
     * notified twice per click.
     */
    @Override
    public void setChangeListener(SettingChangeListener listener) {
        enableRecoveryCheckBox.addActionListener(e -> listener.settingChanged());
    }

    /**
     * The public no-argument constructor lets the factory be created by reflection.
     */
    public static class Provider implements FilesSubPanelFactory {
        public Provider() {}

        @Override
        public RecoveryOptionsPanel create() {
            return new RecoveryOptionsPanel();
        }
    }



    /**
     * initComponents must run before update, applyChange or setChangeListener, because those
     * methods dereference the checkbox it creates.
     */
    private void initComponents() {
        textArea = new javax.swing.JTextArea();
        enableRecoveryCheckBox = new javax.swing.JCheckBox();

        // The text area is read-only, takes the panel's look-and-feel background and has a 5-pixel
        // empty border. Together these make it read like a wrapped label rather than an input
        // field. Word wrapping breaks lines between words, not inside them.
        textArea.setEditable(false);
        textArea.setBackground(javax.swing.UIManager.getLookAndFeelDefaults().getColor("Panel.background"));
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setText(NbBundle.getMessage(RecoveryOptionsPanel.class, "RecoveryOptionsPanel.textArea.text")); // NOI18N
        textArea.setWrapStyleWord(true);
        textArea.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Mnemonics.setLocalizedText takes an ampersand in the bundle text as the mnemonic marker
        // and strips it from the visible label.
        Mnemonics.setLocalizedText(enableRecoveryCheckBox, NbBundle.getMessage(RecoveryOptionsPanel.class, "RecoveryOptionsPanel.enableRecoveryCheckBox.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, both components sit between container gaps. The checkbox row is padded by
        // a gap that can grow to Short.MAX_VALUE, so only the text area stretches across the full
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(enableRecoveryCheckBox)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(textArea))
                .addContainerGap())
        );
        // Vertically, the text area is fixed at its preferred height, followed by a related gap
        // and the checkbox. The last container gap can grow, so any extra height goes below the
        // checkbox.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(textArea, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(enableRecoveryCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
