/*
 * Validating controller for the file-entry panel. It creates the panel, passes its comma-separated
 * file list through as strings, and reports an error when any entry in that list is blank.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openide.WizardDescriptor;

public class TabularFileController extends ValidatingController<TabularFilePanel> {
    @Override
    protected TabularFilePanel createComponent() {
        return new TabularFilePanel(this);
    }

    @Override
    protected String getFirstError(TabularFilePanel filePanel) {
        List<String> files = filePanel.getFiles();
        // Any blank entry fails. For example, "a.csv, , b.csv" yields three entries with a blank
        // middle one, so the error is returned. An empty field also fails, because it yields a
        // single blank entry. "a.csv," passes, because the split drops the trailing empty piece.
        boolean isBlank = false;
        for (String file : files) {
            if (StringUtils.isBlank(file)) {
                isBlank = true;
            }
        }

        return isBlank ? "Please enter a filename" : null;
    }

    public void setFiles(List<String> files) {
        component().setFiles(files);
    }

    public List<String> getFiles() {
        return component().getFiles();
    }

    /**
     * Both settings hooks are empty: the file list moves only through setFiles and getFiles.
     */
    protected void readSettings(WizardDescriptor settings) {
    }

    protected void storeSettings(WizardDescriptor settings) {
    }
}
