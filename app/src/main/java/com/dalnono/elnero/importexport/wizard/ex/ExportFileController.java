/*
 * Save-file wizard page for ".mtz" archives that adds an "Encrypt" checkbox to the file chooser.
 * `readSettings` applies the optional description and icon, lets the superclass restore its own
 * state, then mirrors the "encrypt" flag into the checkbox. `storeSettings` writes the checkbox
 * back to "encrypt". `ExportWizardIterator` reads that flag to decide whether the password page
 * appears, and `ExportProgressController` reads it to choose a plain or zipped writer.
 */
package com.dalnono.elnero.importexport.wizard.ex;

import com.dalnono.elnero.util.ui.dialog.SaveFileController;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

class ExportFileController<TData> extends SaveFileController {

    private JCheckBox _encryptCheckBox;

    public ExportFileController() {
        super("Elnero Archive", new String[]{"mtz"});
    }

    protected JFileChooser createComponent() {
        JFileChooser chooser = super.createComponent();

        // `readSettings` and `storeSettings` dereference this field, so the component must be
        // created before settings are read or stored.
        _encryptCheckBox = new JCheckBox();
        _encryptCheckBox.setSelected(false);

        FileChooserUtil.addAdditionalFieldsToChooser(chooser,
                new String[]{"Encrypt (AES-128):"},
                new JComponent[]{_encryptCheckBox});

        return chooser;
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        Object desc = settings.getProperty("file_description");
        if (desc != null) {
            setDescription((String) desc);
        }

        Object icon = settings.getProperty("file_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }

        super.readSettings(settings);

        // Unboxing needs "encrypt" to be present; `ExportWizard` seeds it with `FALSE`.
        boolean encrypt = (boolean) (Boolean) settings.getProperty("encrypt");

        _encryptCheckBox.setSelected(encrypt);
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        super.storeSettings(settings);

        settings.putProperty("encrypt", _encryptCheckBox.isSelected());
    }
}
