package com.dalnono.elnero.graph.table.ui.imprt.wizard;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.graph.table.ui.actions.TabularGraphRecycleImportAction;
import com.dalnono.elnero.util.ui.dialog.FileController;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;

import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * File step of the import wizard for exported tables: one or more CSV or Excel files, and a checkbox
 * under the chooser to also read the "_links" table the export writes beside each file.
 */
class TabularImportFileController extends FileController {

    /**
     * Guards against adding the checkbox twice, since readSettings runs each time the step is
     * shown while the chooser component is reused.
     */
    private boolean linkFilesCheckbox = false;

    public TabularImportFileController() {
        super(JFileChooser.OPEN_DIALOG, null, null);
        setName("Select File(s)");
        setDescription("Choose the table structured files that were exported from a graph.");
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        super.readSettings(settings);
        JFileChooser component = component();
        // readSettings runs each time the step is shown. Resetting first keeps the filters from
        // being added twice.
        component.resetChoosableFileFilters();
        // Only the CSV and Excel filters are offered.
        component.setAcceptAllFileFilterUsed(false);
        component.addChoosableFileFilter(TabularGraphRecycleImportAction.CSV_EXT_FILTER);
        component.addChoosableFileFilter(TabularGraphRecycleImportAction.EXCEL_EXT_FILTER);
        component.setMultiSelectionEnabled(true);

        if (!linkFilesCheckbox) {
            JCheckBox checkbox = new JCheckBox();
            // Unboxed as is, so "importLinkFiles" must already be set on the descriptor before
            // this step shows.
            checkbox.setSelected((Boolean) settings.getProperty("importLinkFiles"));
            checkbox.addItemListener((ItemEvent e) -> {
                // Written at once, so validate reads the current state.
                getDescriptor().putProperty("importLinkFiles", e.getStateChange() == ItemEvent.SELECTED);
            });
            FileChooserUtil.addAdditionalFieldsToChooser(component, new String[]{"Import the \"_links\" files:"},
                    new JComponent[]{checkbox});
            linkFilesCheckbox = true;
        }
    }

    /**
     * Stores the chosen files, followed by the links file of each one where it exists and the
     * option is on, as "importTableFiles" for the import step.
     */
    @Override
    public void validate() throws WizardValidationException {
        File[] files = getOneOrMoreSelectedFiles();
        if (files.length == 0) {
            String error = "Please select a file or files to import";
            throw new WizardValidationException(component(), error, error);
        }

        List<File> tables = new ArrayList<>(Arrays.asList(files));
        if ((Boolean) getDescriptor().getProperty("importLinkFiles")) {
            for (File file : files) {
                // Named as the exporter names it: "graph.csv" has its links in "graph_links.csv".
                String name = file.getName();
                // The base name ends at the first dot and the extension starts at the last.
                // "data.v2.csv" gives "data" plus the suffix plus ".csv"; a name with no dot gets
                // the suffix and no extension.
                int dot = name.indexOf('.');
                File links = new File(file.getParentFile(), (dot < 0 ? name : name.substring(0, dot))
                        + TabularGraphFileExporter.LINK_FILE_SUFFIX + (dot < 0 ? "" : name.substring(name.lastIndexOf('.'))));
                // A links file that was also chosen directly is listed once. Chosen files stay
                // first, in selection order.
                if (links.exists() && !tables.contains(links)) {
                    tables.add(links);
                }
            }
        }
        // The first entry is always a chosen file, and the last step names the graph after it.
        getDescriptor().putProperty("importTableFiles", tables);
    }
}
