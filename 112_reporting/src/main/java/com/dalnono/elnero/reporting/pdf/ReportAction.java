/*
 * Generates a PDF report of the graph view behind a GraphViewCookie. performAction offers a save
 * dialog restricted to .pdf and appends ".pdf" when the chosen name lacks it. Only if the cookie's
 * view control is an S does it run a PdfReportGenerator. During generation the activated
 * TopComponent shows a wait cursor, which is restored afterwards. A success message appears only
 * when generateReport returns true.
 */
package com.dalnono.elnero.reporting.pdf;

import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.CookieAction;

import java.awt.Cursor;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import dalrarel.A.I.S;

public class ReportAction extends CookieAction<GraphViewCookie> {
    public ReportAction() {
        super(GraphViewCookie.class);
    }
        
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    public String getName() {
        return "Generate Report";
    }
    
    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }
    
    protected String iconResource() {
        return "com/dalnono/elnero/reporting/resources/ReportExport.png";
    }
    
    protected void performAction(GraphViewCookie cookie) {
        final String defaultType = "pdf";
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);

        // Add the file type filters
        final String pdfDescription = "PDF document (*.pdf)";
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(pdfDescription, defaultType));

        // Perform the export and file save as required
        int returnVal = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());
        
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The extension is fixed because PDF is the only filter; "report" becomes "report.pdf"
            // while "Report.PDF" is kept.
            String fileExtension = defaultType;

            // Correct the file extension as required
            if(!file.getName().toLowerCase().endsWith("." + fileExtension.toLowerCase()))
                file = new File(file.getPath() + "." + fileExtension);

            // Save the file
            JComponent graphView = cookie.getGraphView().getViewControl();
            // For any other view control nothing is written and no message is shown.
            if(graphView instanceof S) {
                TopComponent topParent = TopComponent.getRegistry().getActivated();
                // Saved before the change so the finally block restores the component's own
                // cursor, even if generation throws.
                Cursor currentCursor = topParent.getCursor();
                try {
                    topParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    PdfReportGenerator reportGenerator = new PdfReportGenerator();

                    // A false result shows no message here.
                    if(reportGenerator.generateReport(file, (S)graphView)) {
                        // Notify the user on success
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Report generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notify(msg);
                    }
                } finally {
                    topParent.setCursor(currentCursor);
                }
            }
        }
    }
}
