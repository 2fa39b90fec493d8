/*
 * Lets the user choose a PDF destination in a save dialog, makes sure the name ends in .pdf, and
 * passes the graph view control to PdfReportGenerator. The constructor hands GraphViewCookie to
 * the superclass, and performAction receives a cookie of that type. While the report is generated,
 * the activated top component shows a wait cursor, and the finally block restores its earlier
 * cursor.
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
import org.openide.filesystems.FileChooserBuilder;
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

    @Override
    public String getName() {
        return "Generate Report";
    }

    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/reporting/resources/ReportExport.png";
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        String ext = "pdf";
        FileNameExtensionFilter filter;
        // Keying the builder on this class lets the NetBeans chooser remember its last directory
        // separately for this action.
        FileChooserBuilder fcb = new FileChooserBuilder(ReportAction.class);
        JFileChooser fc = fcb.createFileChooser();
        // With "All Files" turned off, the PDF filter is the only choice.
        fc.setAcceptAllFileFilterUsed(false);

        int ret;
        filter = new FileNameExtensionFilter("PDF document (*.pdf)", "pdf");
        fc.addChoosableFileFilter(filter);

        ret = fc.showSaveDialog(WindowManager.getDefault().getMainWindow());

        if (ret == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The check lowercases the name, so "report" becomes "report.pdf" while "Report.PDF"
            // is left as it is.
            if (!file.getName().toLowerCase().endsWith("." + ext.toLowerCase())) {
                file = new File(file.getPath() + "." + ext);
            }
            JComponent comp = cookie.getGraphView().getViewControl();
            // When the control is not an S, the method ends with no report and no message.
            if (comp instanceof S) {
                S vc = (S) comp;
                TopComponent topComp = TopComponent.getRegistry().getActivated();
                // The current cursor is saved first so that the finally block can put it back even
                // if generation throws.
                Cursor cur = topComp.getCursor();
                try {
                    topComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    PdfReportGenerator generator = new PdfReportGenerator();
                    // A false result shows no dialog at all.
                    if (generator.generateReport(file, vc)) {
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Report generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
                        DialogDisplayer.getDefault().notify(msg);
                    }
                } finally {
                    topComp.setCursor(cur);
                }
            }
        }
    }
}
