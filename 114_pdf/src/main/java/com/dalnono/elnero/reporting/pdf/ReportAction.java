/*
 * Lets the user save the top graph as a PDF report from a save dialog that has extra controls for
 * image bounds and for which content to include. Every control starts from a value kept in this
 * module's preferences. If the user approves, the chosen file gets a .pdf suffix when it lacks
 * one. When the graph view's control is a U, the report is generated with the chosen options under
 * a wait cursor, and a message confirms success. The chosen directory and options are then written
 * back, so the next dialog opens with them.
 */
package com.dalnono.elnero.reporting.pdf;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.dalnono.elnero.util.ui.components.ImageBoundsRadioButtons;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;
import com.dalnono.elnero.util.ui.filechooser.SaveValidationFileChooser;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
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
     * Preference keys in this module's node. The directory key is read when the chooser is set up,
     * each option key seeds one control, and all of them are rewritten after a report attempt.
     */
    private static final String PREF_SAVED_DIR = "exportAsPdfDir";
    private static final String PREF_SAVED_IMAGE_BOUNDS_GRAPH = "exportAsPdfImageBoundsGraph";
    private static final String PREF_SAVED_ENTITY_IMAGES = "exportAsPdfEntityImages";
    private static final String PREF_SAVED_DISPLAY_INFO_IMAGES = "exportAsPdfDisplayInfoImages";
    private static final String PREF_SAVED_EMPTY_PROPS = "exportAsPdfEmptyProps";
    private static final String PREF_SAVED_USER_PROPS = "exportAsPdfUserProps";

    public ReportAction() {
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public String getName() {
        return "Generate Report";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/reporting/resources/ReportExport.png";
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Setting this key to FALSE lets menu entries show the icon from iconResource.
        putValue("noIconInMenu", Boolean.FALSE);
    }

    protected void actionPerformed(TopComponent tc) {
        final String pdfExt = "pdf";
        final SaveValidationFileChooser fileChooser = new SaveValidationFileChooser();
        fileChooser.setFileSelectionMode(0); //only files
        // With the accept-all filter turned off, the PDF filter added below is the only one the
        // user can pick.
        fileChooser.setAcceptAllFileFilterUsed(false);


        Preferences prefs = NbPreferences.forModule(ReportAction.class);
        // Opens the chooser in the directory stored under PREF_SAVED_DIR and pre-fills a file name
        // taken from the top graph.
        FileChooserUtil.setDirectoryAndFile(prefs, PREF_SAVED_DIR, fileChooser, GraphUtils.getTopGraphName(tc, "GraphPDF" ));

        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("PDF document (*.pdf)", "pdf"));

        // When nothing has been stored yet, every option defaults to true except user properties,
        // which defaults to false.
        boolean initWholeGraph = prefs.getBoolean(PREF_SAVED_IMAGE_BOUNDS_GRAPH, true);
        ImageBoundsRadioButtons imageBoundsRadios = new ImageBoundsRadioButtons(initWholeGraph);
        
        JCheckBox entityImagesCheckbox = new JCheckBox();
        entityImagesCheckbox.setEnabled(true);
        boolean initEntityImages = prefs.getBoolean(PREF_SAVED_ENTITY_IMAGES, true);
        entityImagesCheckbox.setSelected(initEntityImages);

        JCheckBox displayInfoImagesCheckbox = new JCheckBox();
        displayInfoImagesCheckbox.setToolTipText("Transforms may attach HTML (including images) to an Entity, that is displayed in the Detail View. This option exports images found in the Display Info. Will not work in Stealth Privacy Mode.");
        displayInfoImagesCheckbox.setEnabled(true);
        boolean initDisplayInfoImages = prefs.getBoolean(PREF_SAVED_DISPLAY_INFO_IMAGES, true);
        displayInfoImagesCheckbox.setSelected(initDisplayInfoImages);

        final JCheckBox emptyPropCheckbox = new JCheckBox();
        emptyPropCheckbox.setEnabled(true);
        boolean initEmptyProps = prefs.getBoolean(PREF_SAVED_EMPTY_PROPS, true);
        emptyPropCheckbox.setSelected(initEmptyProps);

        final JCheckBox userPropCheckbox = new JCheckBox();
        userPropCheckbox.setEnabled(true);
        boolean initUserProps = prefs.getBoolean(PREF_SAVED_USER_PROPS, false);
        userPropCheckbox.setSelected(initUserProps);
        
        // The list returned here is passed to the group call below, so the image-bounds row has to
        // be added before the Include group.
        ArrayList labelGrouping = FileChooserUtil.addAdditionalFieldsToChooser(fileChooser, new String[]{"Graph image bounds:"},
                new JComponent[]{imageBoundsRadios});
        
        FileChooserUtil.addAdditionalFieldsGroupToChooser(fileChooser, "Include:", 5, labelGrouping, 
            new String[] { "Entity images:", "Images from Entity Display Info:", "Empty Entity Properties", "User Properties:" },
            new JComponent[] { entityImagesCheckbox, displayInfoImagesCheckbox, emptyPropCheckbox, userPropCheckbox });

        final int result = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());
        if(result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // A name typed without the suffix gets .pdf added, so the file written always carries
            // the PDF extension.
            file = FileChooserUtil.addExtenstionIfMissing(file, "pdf");

            
            JComponent viewControl = getTopGraphViewCookie().getGraphView().getViewControl();
            // If the view control is not a U, nothing else happens: no report, no message and no
            // preferences saved.
            if(viewControl instanceof U) {
                // The wait cursor goes on the activated TopComponent, and the finally block puts
                // the old cursor back even if generation throws.
                TopComponent activeTC = TopComponent.getRegistry().getActivated();
                Cursor oldCursor = activeTC.getCursor();
                try{
                    activeTC.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    boolean wholeGraph = imageBoundsRadios.isWholeGraph();
                    
                    boolean entityImages = entityImagesCheckbox.isSelected();
                    boolean displayInfoImages = displayInfoImagesCheckbox.isSelected();
                    
                    boolean emptyProps = emptyPropCheckbox.isSelected();
                    boolean hiddenProps = false;
                    boolean userProps = userPropCheckbox.isSelected();

                    PdfReportGenerator report = new PdfReportGenerator(false, false);
                    // The success message appears only when generateReport returns true; a false
                    // result shows nothing from here.
                    if(report.generateReport(file, (U) viewControl, wholeGraph, entityImages, displayInfoImages, emptyProps, hiddenProps, userProps)){
                        NotifyDescriptor nd = new NotifyDescriptor.Message("Report generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notify(nd);
                    }

                    // Saves the folder the chooser was showing when it closed, which may differ
                    // from the folder of the default file name.
                    String currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
                    prefs.put(PREF_SAVED_DIR, currentDirectory);

                    // These values are stored whether generateReport returned true or false, but
                    // not when it throws, because the exception skips the rest of the try block.
                    prefs.putBoolean(PREF_SAVED_IMAGE_BOUNDS_GRAPH, wholeGraph);
                    prefs.putBoolean(PREF_SAVED_ENTITY_IMAGES, entityImages);
                    prefs.putBoolean(PREF_SAVED_DISPLAY_INFO_IMAGES, displayInfoImages);
                    prefs.putBoolean(PREF_SAVED_EMPTY_PROPS, emptyProps);
                    prefs.putBoolean(PREF_SAVED_USER_PROPS, userProps);
                }finally {
                    activeTC.setCursor(oldCursor);
                }
            }
        }
    }
}
