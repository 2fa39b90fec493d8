/*
 * Shows one icon name or alias in a read-only text field, with buttons to rename it and, for
 * aliases, to remove it. setIcon picks the mode: a non-null alias shows and edits that alias,
 * otherwise the icon's own name. Rename opens an edit dialog driven by IconNameController seeded
 * with the icon's category and current name. On OK it either rewrites the icon's alias set or
 * renames the icon through the layer registry. Remove asks for confirmation and then removes the
 * alias from the registry. IO failures are logged as stack traces.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.EditDialogDisplayer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class IconNameDisplayPanel extends JPanel {
    /**
     * After a rename this is replaced by the icon object that rename returns.
     */
    private RegistryIcon _icon;
    /**
     * Non-null switches the panel to alias mode; null means the icon's own name is shown.
     */
    private String _aliasName;

    public void setIcon(RegistryIcon icon, String aliasName) {
        _icon = icon;
        _aliasName = aliasName;

        _label.setText(getLabel());
        // The remove button is shown and enabled only in alias mode.
        _removeNameButton.setVisible(isAlias());
        _removeNameButton.setEnabled(isAlias());
        _changeNameButton.setToolTipText(isAlias() ? "Rename Alias" : "Rename Icon");

        updateText();
    }

    /**
     * Creates new form IconNameDisplayPanel
     */
    public IconNameDisplayPanel() {
        initComponents();
    }

    @Override
    public void setEnabled(boolean enabled) {
        _changeNameButton.setEnabled(enabled);
        // In name mode the remove button stays disabled even when the panel is enabled.
        _removeNameButton.setEnabled(isAlias() ? enabled : false);
    }

    private String getLabel() {
        // Used both as the row label and as the label handed to the rename dialog.
        return isAlias() ? "Alias " : "Name";
    }

    private String getIconOrAliasName() {
        // In name mode with no icon this gives null, which updateText shows as an empty field.
        return isAlias() ? _aliasName : (_icon == null ? null : _icon.getName());
    }

    private void updateText() {
        String name = getIconOrAliasName();
        _nameTextField.setText(name != null ? name : "");
    }

    private boolean isAlias() {
        return _aliasName != null;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() { //GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        _label = new LabelWithBackground();
        _nameTextField = new JTextField();
        _changeNameButton = new JButton();
        _removeNameButton = new JButton();

        setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_label, NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._label.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 6, 6, 0);
        add(_label, gridBagConstraints);

        _nameTextField.setEditable(false);
        _nameTextField.setText(NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._nameTextField.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The text field gets 170 px of extra minimum width, and weightx 1.0 gives it all spare
        // horizontal space.
        gridBagConstraints.ipadx = 170;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 6, 0);
        add(_nameTextField, gridBagConstraints);

        Mnemonics.setLocalizedText(_changeNameButton, NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._changeNameButton.text")); // NOI18N
        _changeNameButton.setToolTipText(NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._changeNameButton.toolTipText")); // NOI18N
        _changeNameButton.setMargin(new Insets(1, 8, 2, 8));
        _changeNameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _changeNameButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 6, 6, 6);
        add(_changeNameButton, gridBagConstraints);

        _removeNameButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/customicons/resources/Delete.png"))); // NOI18N
        Mnemonics.setLocalizedText(_removeNameButton, NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._removeNameButton.text")); // NOI18N
        _removeNameButton.setToolTipText(NbBundle.getMessage(IconNameDisplayPanel.class, "IconNameDisplayPanel._removeNameButton.toolTipText")); // NOI18N
        _removeNameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _removeNameButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 6, 6);
        add(_removeNameButton, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void _changeNameButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__changeNameButtonActionPerformed
        // Category and current name go into the descriptor, where the controller's readSettings
        // picks them up, so submitting the unchanged name passes validation.
        IconNameController controller = new IconNameController(getLabel(), isAlias());
        EditDialogDescriptor descriptor = new EditDialogDescriptor(controller);
        String oldName = getIconOrAliasName();
        descriptor.putProperty(IconNameController.ICON_CATEGORY, _icon.getCategory());
        descriptor.putProperty(IconNameController.ICON_NAME, oldName);
        if (EditDialogDescriptor.OK_OPTION.equals(EditDialogDisplayer.getDefault().notify(descriptor))) {
            String newName = (String) descriptor.getProperty(IconNameController.ICON_NAME);
            // The comparison is on the untrimmed text; identical text makes no registry call.
            if (!oldName.equals(newName)) {
                try {
                    if(isAlias()) {
                        IconRegistry registry = IconRegistry.getDefault();
                        // Only the renamed entry is swapped, in order: aliases [A, B, C] with B
                        // renamed to X become [A, X, C]; if the new name equals another alias, the
                        // set keeps just one copy.
                        LinkedHashSet<String> aliases =
                                _icon.getAliases().stream()
                                    .map(alias -> alias.equals(oldName) ? newName : alias)
                                    .collect(Collectors.toCollection(LinkedHashSet::new));
                        registry.setAliases(_icon, aliases);
                        // Set only after setAliases returns, so an IOException leaves the old
                        // alias name in place.
                        _aliasName = newName;
                    }else {
                        // The returned icon is kept so later renames and removals use the renamed
                        // object.
                        _icon = IconLayerRegistry.getDefault().rename(_icon, newName);
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Also runs after a logged failure, so the field shows whatever name the panel now
                // holds.
                updateText();
            }
        }
    }//GEN-LAST:event__changeNameButtonActionPerformed

    private void _removeNameButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__removeNameButtonActionPerformed
        String msg = "Are you sure you want to remove the icon alias?";
        NotifyDescriptor desc = new NotifyDescriptor.Confirmation(msg, "Remove Icon Alias", NotifyDescriptor.YES_NO_OPTION);
        // The alias is removed only on YES; the displayed text is not changed here.
        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(desc))) {
            try {
                IconRegistry.getDefault().removeAlias(_icon, _aliasName);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }//GEN-LAST:event__removeNameButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton _changeNameButton;
    private JLabel _label;
    private JButton _removeNameButton;
    private JTextField _nameTextField;
    // End of variables declaration//GEN-END:variables
}
