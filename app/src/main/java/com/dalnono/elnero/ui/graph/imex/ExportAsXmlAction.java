/*
 * Exports the graph in the top window as a GraphML file in one of three flavours: Elnero, yEd or
 * Gephi. actionPerformed gets the graph ID and sends an export event. It sets the Selection Only
 * checkbox and asks showFileChooser for a file; that method also records the chosen filter in a
 * field. export then picks the writer by that filter and reads the checkbox. The directory,
 * flavour and checkbox state are stored in module preferences and restore the dialog on the next
 * run.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.analytics.export.ExportGraphEvent;
import com.dalnono.elnero.ui.graph.clipboard.GraphML;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLConverter;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;
import com.dalnono.elnero.util.ui.filechooser.SaveValidationFileChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class ExportAsXmlAction extends TopGraphAction {

    private static final String GRAPHML_EXT = "graphml";
    /**
     * Each filter description is its flavour name followed by this suffix; lowercased, the
     * description also serves as the flavour ID saved under PREF_SAVED_XML_TYPE.
     */
    private static final String GRAPHML_FILTER_SUFFIX = "GraphML XML (*." + GRAPHML_EXT + ")";
    private static final String ELNERO_FILTER = "Elnero " + GRAPHML_FILTER_SUFFIX;
    private static final String YED_FILTER = "yEd " + GRAPHML_FILTER_SUFFIX;
    private static final String GEPHI_FILTER = "Gephi " + GRAPHML_FILTER_SUFFIX;
    private static final String PREF_SAVED_DIR = "exportAsXmlDir";
    private static final String PREF_SAVED_XML_TYPE = "exportAsXmlType";
    private static final String PREF_SAVED_SELECTION_ONLY = "exportAsXmlSelectionOnly";
    private final FileNameExtensionFilter elneroXmlFilter = new FileNameExtensionFilter(ELNERO_FILTER, GRAPHML_EXT);
    private final FileNameExtensionFilter yEdFilter = new FileNameExtensionFilter(YED_FILTER, GRAPHML_EXT);
    private final FileNameExtensionFilter gephiFilter = new FileNameExtensionFilter(GEPHI_FILTER, GRAPHML_EXT);
    /**
     * Shared across calls: the chooser shows it beside the file list, and export reads its state
     * after the dialog has closed.
     */
    private final JCheckBox selectionOnlycheckBox = new JCheckBox();
    /**
     * Filter from the last approved dialog, null until the first approval; it decides both the
     * file extension and the writer.
     */
    private FileNameExtensionFilter filter;

    public ExportAsXmlAction() {
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public String getName() {
        return Bundle.CTL_ExportAsXmlAction();
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/ExportXml.png"; //NOI18N
    }

    @Override
    protected void initialize() {
        super.initialize();
        // A FALSE value under noIconInMenu keeps the icon shown when the action appears in a menu.
        putValue("noIconInMenu", Boolean.FALSE);
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        GraphID graphID = getTopGraphID();
        // With no graph in the top component nothing happens, and no export event is sent.
        if (graphID == null) {
            return;
        }

        ExportGraphEvent.send(ExportGraphEvent.ExportTo.EXPORT_GRAPH_AS_XML);

        GraphSelection selection = GraphSelection.forGraph(graphID);
        boolean hasSelectedEntities = selection.hasSelectedEntities();
        // When no entities are selected, the box is disabled and cleared so that the whole graph
        // is written. Otherwise it starts from the saved choice, which defaults to false.
        selectionOnlycheckBox.setEnabled(hasSelectedEntities);
        if (hasSelectedEntities) {
            Preferences prefs = getPrefs();
            boolean selectionOnly = prefs.getBoolean(PREF_SAVED_SELECTION_ONLY, false);
            selectionOnlycheckBox.setSelected(selectionOnly);
        } else {
            selectionOnlycheckBox.setSelected(false);

        }
        File file = showFileChooser(tc);
        if (file != null) {
            // Adds the chosen filter's extension, graphml, when FileChooserUtil finds it missing
            // from the name.
            file = FileChooserUtil.addExtenstionIfMissing(file, FileChooserUtil.getFileExtension(filter));
            export(graphID, file);
        }

    }

    private File showFileChooser(TopComponent tc) {
        SaveValidationFileChooser fileChooser = new SaveValidationFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        Preferences prefs = getPrefs();
        // Opens in the saved directory, with a file name from GraphUtils.getTopGraphName given
        // GraphXML as the default.
        FileChooserUtil.setDirectoryAndFile(prefs, PREF_SAVED_DIR, fileChooser, GraphUtils.getTopGraphName(tc, "GraphXML"));

        // Maps each filter's lowercased description to the filter so that the saved flavour ID can
        // be turned back into a filter.
        Map<String, FileNameExtensionFilter> fileFilters = new LinkedHashMap<>();
        fileChooser.addChoosableFileFilter(elneroXmlFilter);
        fileFilters.put(getId(elneroXmlFilter), elneroXmlFilter);
        fileChooser.addChoosableFileFilter(yEdFilter);
        fileFilters.put(getId(yEdFilter), yEdFilter);
        fileChooser.addChoosableFileFilter(gephiFilter);
        fileFilters.put(getId(gephiFilter), gephiFilter);
        FileChooserUtil.addAdditionalFieldsToChooser(fileChooser, new String[] {"Selection Only:"}, new JComponent[] {selectionOnlycheckBox});

        // A saved ID that matches no filter leaves the chooser's own default selection in place.
        FileNameExtensionFilter initType = fileFilters.get(getSavedFileType());
        if (initType != null) {
            fileChooser.setFileFilter(initType);
        }

        File file = null;
        int result = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());
        if (result == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
            // The cast holds because the accept-all filter is off and only the three extension
            // filters were added.
            filter = (FileNameExtensionFilter) fileChooser.getFileFilter();
            String currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
            prefs.put(PREF_SAVED_DIR, currentDirectory);
            prefs.put(PREF_SAVED_XML_TYPE, getId(filter));
            // The choice is stored only while the box is enabled, so a run without a selection
            // keeps the earlier preference.
            if (selectionOnlycheckBox.isEnabled()) {
                prefs.putBoolean(PREF_SAVED_SELECTION_ONLY, selectionOnlycheckBox.isSelected());
            }
        }
        // Null on cancel; the filter field and preferences then stay as they were.
        return file;

    }

    private String getSavedFileType() {
        String fallbackType = getId(elneroXmlFilter);
        // Lowercased so that it matches getId(). A first run falls back to the Elnero flavour.
        return getPrefs().get(PREF_SAVED_XML_TYPE, fallbackType).toLowerCase();
    }

    private String getId(FileNameExtensionFilter filter) {
        // For example "Elnero GraphML XML (*.graphml)" becomes "elnero graphml xml (*.graphml)".
        return filter.getDescription().toLowerCase();
    }

    private Preferences getPrefs() {
        return NbPreferences.forModule(ExportAsXmlAction.class);
    }

    private void export(GraphID graphID, File file) {
        // Any exception from conversion or writing is printed via Exceptions and the success
        // message is skipped; finally hides the wait cursor in every case.
        try {
            WindowUtil.showWaitCursor();
            boolean selectionOnly = selectionOnlycheckBox.isSelected();
            // Any filter that is neither Elnero nor yEd is written as Gephi.
            if (filter.equals(elneroXmlFilter)) {
                // The Elnero flavour builds the whole GraphML text in memory and then writes it as
                // UTF-8 in one call.
                GraphML graphML = selectionOnly ? GraphMLConverter.convertSelection(graphID, true) : GraphMLConverter.convert(graphID);
                String text = graphML.getText();
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } else if (filter.equals(yEdFilter)) {
                // try-with-resources closes the stream even when the writer throws.
                try (OutputStream os = new FileOutputStream(file)) {
                    YEdWriter writer = new YEdWriter();
                    writer.write(graphID, os, selectionOnly);
                }
            } else { //GEPHI
                try (OutputStream os = new FileOutputStream(file)) {
                    GephiWriter writer = new GephiWriter();
                    writer.write(graphID, os, selectionOnly);
                }
            }
            showSuccess(file);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    private void showSuccess(File file) {
        String msg = "Successfully exported to " + file.getPath();
        NotifyDescriptor nd = new NotifyDescriptor.Message(msg);
        nd.setTitle("Export Successful");
        DialogDisplayer.getDefault().notify(nd);
    }
}
