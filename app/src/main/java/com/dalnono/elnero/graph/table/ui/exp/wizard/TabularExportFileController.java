/*
 * Adds the save-file step of the tabular graph export wizard. readSettings takes the exporter
 * array from the wizard settings and turns each exporter's extension into a file filter. On the
 * first call it also adds a BOM checkbox beside the chooser. The checkbox and a file-filter
 * listener keep two descriptor properties current: one says whether writing a BOM is allowed and
 * one says whether it was asked for. validate then picks the exporter that matches the chosen file
 * name and gives it the file and the combined BOM choice, storing it as fileExporter for the
 * progress step to read.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.util.ui.dialog.SaveFileController;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

class TabularExportFileController extends SaveFileController {

    /**
     * Set once the BOM checkbox has been added, so that repeated readSettings calls rebuild the
     * filters without adding a second checkbox and listener to the chooser.
     */
    private boolean fileBOMCheckbox = false;

    public TabularExportFileController() {
        super(null, null);
        setDescription("Choose the name, file type and location on your file system to save the table structured file.");
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        super.readSettings(settings);
        TabularGraphFileExporter[] exporters = (TabularGraphFileExporter[]) settings.getProperty("exporters");

        populateFileTypes(exporters);
    }

    private void populateFileTypes(TabularGraphFileExporter[] exporters) {
        JFileChooser component = component();

        // Clears the filters left by any earlier call before adding one per exporter. The
        // accept-all filter is turned off so that every choice maps to an exporter.
        component.resetChoosableFileFilters();
        component.setAcceptAllFileFilterUsed(false);

        List<String> extensions = new ArrayList<>();
        for (TabularGraphFileExporter exporter : exporters) {
            String extension = exporter.getExtension();
            FileNameExtensionFilter filter = new FileNameExtensionFilter(exporter.getFileTypeDescription(), extension);
            component.addChoosableFileFilter(filter);

            extensions.add(extension);
        }

        if (!fileBOMCheckbox) {
            addFileBOMCheckbox(component);
            fileBOMCheckbox = true;
        }

        setFileExtensions(extensions.toArray(new String[extensions.size()]));
    }

    private void addFileBOMCheckbox(final JFileChooser component) {
        final JCheckBox checkbox = new JCheckBox();
        // The checkbox starts enabled and unticked. Both descriptor properties are seeded to
        // match, so validate finds values even if the user never touches the box.
        boolean isFileBOMCheckBoxEnabled = true;
        checkbox.setEnabled(isFileBOMCheckBoxEnabled);
        getDescriptor().putProperty("fileBomCheckbox", isFileBOMCheckBoxEnabled);
        boolean isBOMEnabled = false;
        checkbox.setSelected(isBOMEnabled);
        getDescriptor().putProperty("fileIncludeBom", isBOMEnabled);
        // Copies every tick or untick into fileIncludeBom. Whether it takes effect also depends on
        // fileBomCheckbox.
        checkbox.addItemListener((ItemEvent e) -> {
            int state = e.getStateChange();

            if (state == ItemEvent.SELECTED) {
                getDescriptor().putProperty("fileIncludeBom", true);
            } else {
                getDescriptor().putProperty("fileIncludeBom", false);
            }
        });

        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.add(checkbox, BorderLayout.CENTER);
        JLabel label = new JLabel("");
        label.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/graph/table/ui/resources/Help.png")));
        label.setToolTipText("Some programs like Excel may need a Byte Order Mark (BOM) to properly display languages that contain special Unicode characters, but this might cause problems if the file is read by a machine.");
        panel.add(label, BorderLayout.EAST);

        // Reacts only to filter changes made after it is registered. BOM is allowed only when the
        // new filter's first extension is exactly the lower-case string csv. For example, a filter
        // for xlsx disables the box and sets fileBomCheckbox to false, while its ticked state is
        // kept.
        component.addPropertyChangeListener("fileFilterChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent arg) {
                if (arg.getNewValue() != null && arg.getNewValue() instanceof FileNameExtensionFilter) {
                    FileNameExtensionFilter newValue = (FileNameExtensionFilter) arg.getNewValue();
                    String[] extnew = newValue.getExtensions();
                    if (extnew != null && extnew.length > 0 && "csv".equals(extnew[0])) {
                        checkbox.setEnabled(true);
                        getDescriptor().putProperty("fileBomCheckbox", true);
                    } else {
                        checkbox.setEnabled(false);
                        getDescriptor().putProperty("fileBomCheckbox", false);
                    }
                }
            }
        });

        FileChooserUtil.addAdditionalFieldsToChooser(component, new String[]{"Write Byte Order Mark (BOM):"},
                new JComponent[]{panel});
    }

    @Override
    public void validate() throws WizardValidationException {
        super.validate();

        File file = getSelectedFile();
        TabularGraphFileExporter[] exporters = (TabularGraphFileExporter[]) getDescriptor().getProperty("exporters");

        // Find an exporter that matches the specified file type, else show error
        TabularGraphFileExporter exporter = null;
        // The first exporter whose extension, preceded by a dot, ends the file name wins, and the
        // match is case-sensitive. For example, report.csv matches an exporter with extension csv,
        // while report.CSV matches none and fails validation.
        for (TabularGraphFileExporter graphTableExporter : exporters) {
            if (file.getName().endsWith("." + graphTableExporter.getExtension())) {
                exporter = graphTableExporter;
                break;
            }
        }
        if (exporter != null) {
            getDescriptor().putProperty("fileExporter", exporter);
            exporter.setFile(file);

            Boolean isFileBOMCheckboxEnabled = (Boolean) getDescriptor().getProperty("fileBomCheckbox");
            Boolean includeFileBOM = (Boolean) getDescriptor().getProperty("fileIncludeBom");
            // A BOM is requested only when both flags are true. A box ticked while csv was chosen
            // therefore has no effect after switching to another filter.
            exporter.setIncludeFileBOM(isFileBOMCheckboxEnabled && includeFileBOM);
        } else {
            String error = "No exporter found for the selected file type";
            throw new WizardValidationException(component(), error, error);
        }
    }
}
