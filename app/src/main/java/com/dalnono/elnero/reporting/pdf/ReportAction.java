/*
 * Provides the "Generate Report" action that exports the current graph view as a PDF. It shows a
 * save dialog extended with an image-bounds choice and a user-properties checkbox, both seeded
 * from module preferences, then passes the chosen file and options to PdfReportGenerator. The last
 * directory and both options are written back to preferences after a generation attempt, and only
 * when the view control is of type U.
 */
package com.dalnono.elnero.reporting.pdf;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.dalnono.elnero.util.ui.components.ImageBoundsRadioButtons;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;
import com.dalnono.elnero.util.ui.filechooser.SaveValidationFileChooser;

import java.awt.Cursor;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import dalrarel.A.J.U;

public class ReportAction extends TopGraphAction {
    /**
     * Preference keys under this module's node; renaming one loses the value users have already
     * saved under it.
     */
    private static final String PREF_SAVED_DIR = "exportAsPdfDir";
    private static final String PREF_SAVED_IMAGE_BOUNDS_GRAPH = "exportAsPdfImageBoundsGraph";
    private static final String PREF_SAVED_USER_PROPS = "exportAsPdfUserProps";

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public String getName() {
        return "Generate Report";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/reporting/resources/ReportExport.png";
    }

    @Override
    protected void initialize() {
        super.initialize();

        // A false value for this key lets the icon appear in menus as well.
        putValue("noIconInMenu", false);
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        // Used both for the dialog's file filter and for appending the extension to the chosen
        // file.
        String pdfExt = "pdf";
        
        SaveValidationFileChooser fileChooser = new SaveValidationFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the accept-all filter removed, the PDF filter added below is the only filter
        // offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        Preferences prefs = NbPreferences.forModule(ReportAction.class);
        FileChooserUtil.setDirectoryAndFile(prefs, PREF_SAVED_DIR, fileChooser, GraphUtils.getTopGraphName(tc, "GraphPDF"));
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("PDF document (*." + pdfExt + ")", pdfExt));
        
        
        // When nothing has been saved yet, whole graph defaults to true and user properties to
        // false.
        boolean initWholeGraph = prefs.getBoolean(PREF_SAVED_IMAGE_BOUNDS_GRAPH, true);
        ImageBoundsRadioButtons imageBoundsRadios = new ImageBoundsRadioButtons(initWholeGraph);
        
        
        JCheckBox userPropCheckbox = new JCheckBox();
        userPropCheckbox.setEnabled(true);
        boolean initUserProps = prefs.getBoolean(PREF_SAVED_USER_PROPS, false);
        userPropCheckbox.setSelected(initUserProps);
        
        FileChooserUtil.addAdditionalFieldsToChooser(fileChooser, new String[] {"Image bounds:", "Include User Properties:"}, 
                                                     new JComponent[] {imageBoundsRadios, userPropCheckbox});
        
        int result = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());

        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();

            file = FileChooserUtil.addExtenstionIfMissing(file, pdfExt);

            JComponent viewControl = getTopGraphViewCookie().getGraphView().getViewControl();
                 

            // For any other view control type, the action ends without a report, a message or
            // saving any preferences.
            if (viewControl instanceof U) {
                TopComponent activeTC = TopComponent.getRegistry().getActivated();

                // The cursor is captured before switching to the wait cursor, so the finally block
                // can restore it even if generation throws.
                Cursor oldCursor = activeTC.getCursor();

                try {
                    activeTC.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    
                    // The options are read after the dialog has closed, from the components that
                    // were embedded in it.
                    boolean wholeGraph = imageBoundsRadios.isWholeGraph();                  
                    boolean userProps = userPropCheckbox.isSelected();
                    
                    PdfReportGenerator report = new PdfReportGenerator(false, false);
                    // Only a true result shows a message; on false nothing is reported here, yet
                    // the preferences below are still stored.
                    if (report.generateReport(file, (U) viewControl, userProps, wholeGraph)) {
                        NotifyDescriptor nd = new NotifyDescriptor.Message("Report generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notify(nd);
                    } 
                        
                    // The chooser's current directory is stored, so the next dialog opens where
                    // the user last browsed.
                    String currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
                    prefs.put(PREF_SAVED_DIR, currentDirectory);

                    prefs.putBoolean(PREF_SAVED_IMAGE_BOUNDS_GRAPH, wholeGraph);
                    prefs.putBoolean(PREF_SAVED_USER_PROPS, userProps);
                    
                } finally {
                    activeTC.setCursor(oldCursor);
                }
            }
        }        
    }
}
