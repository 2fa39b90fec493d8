/*
 * Prints and previews a 2D graph view by temporarily swapping a separate printing view into the
 * graph and wrapping it in the object handed to PrinterJob.setPrintable. Both print and
 * printPreview build that view through getGraphPrinter and apply the shared PrintOptions (rows,
 * columns, clip mode, footer, title). Each then calls restoreOriginalView in a finally block,
 * which hands the original view back to the graph and turns back on the entity painter
 * optimizations that were switched off for printing. The static print method turns a PageFormat
 * into a print attribute set and shows the platform print dialog before printing.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.Version;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.ref.WeakReference;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JLabel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.PrintCookie;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.sA;
import dalrarel.A.J.uB;

/**
 * Serves both the platform print action and print preview for one view, holding the view only
 * weakly so this printer alone does not keep it reachable.
 */
public class Graph2DViewPrinter implements PrintCookie, PrintPreviewCookie
{
    WeakReference<U> _view;

    public Graph2DViewPrinter(U view)
    {
        _view = new WeakReference<U>(view);
    }

    @Override
    public void print()
    {
        try
        {
            // Creating the printer already swaps the printing view in, so it sits inside the try;
            // the finally block then undoes the swap even when the options dialog is cancelled.
            sA gprinter = getGraphPrinter();

            if(showOptions(gprinter))
            {
                // Uses the page format stored in the shared options, which printPreview may have
                // updated.
                print(gprinter, PrintOptions.get().getPageFormat());
            }
        }
        finally
        {
            restoreOriginalView();
        }
    }

    @Override
    public void printPreview()
    {
        try
        {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            sA gprinter = getGraphPrinter();
            PrintOptions printOptions = PrintOptions.get();
            
            applyPrintOptions(gprinter, printOptions);
            Graph2DPrintPreviewPanel preview = new Graph2DPrintPreviewPanel(printJob, gprinter, printOptions.getPageFormat());
            // Modal dialog with a single Close button, so setVisible blocks until the user closes
            // it.
            DialogDescriptor descriptor = new DialogDescriptor(preview, "Print Preview", true, new String[]{"Close"}, null, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
            Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
            dialog.setVisible(true);
            // Keeps any page setup changed inside the preview, so the next print or preview starts
            // from it.
            printOptions.setPageFormat(preview.getPageFormat());
        }
        finally
        {
            restoreOriginalView();
        }
    }

    public static void print(sA gprinter, PageFormat pageFormat)
    {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(gprinter);

        PrintRequestAttributeSet attr = Graph2DViewPrinter.getAttributeSetFromPageFormat(pageFormat);
        // Preselects pages 1 through the product of the printer's J() and H().
        attr.add(new PageRanges(1, gprinter.J() * gprinter.H()));
        // printDialog returns false when the user cancels, and then nothing is printed; the dialog
        // may also edit attr, which is what print receives.
        if (printJob.printDialog(attr))
        {
            try
            {
                printJob.print(attr);
            }
            catch (PrinterException ex)
            {
                // Print failures are shown to the user in a dialog rather than thrown to the
                // caller.
                NotifyDescriptor nd = new NotifyDescriptor.Exception(ex, "An error occurred while trying to print.");
                DialogDisplayer.getDefault().notify(nd);
            }
        }
    }

    private static PrintRequestAttributeSet getAttributeSetFromPageFormat(PageFormat pageFormat) {
        PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        // Orientation is mapped one to one; any other value adds no orientation attribute.
        if(pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
            attr.add(OrientationRequested.LANDSCAPE);
        }
        else if(pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            attr.add(OrientationRequested.PORTRAIT);
        }
        else if(pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
            attr.add(OrientationRequested.REVERSE_LANDSCAPE);
        }
        Paper paper = pageFormat.getPaper();
        // PageFormat measures in points (72 per inch) while these attributes use inches; a 612 by
        // 792 point paper becomes 8.5 by 11 inches.
        attr.add(new MediaPrintableArea(
                (float) (paper.getImageableX() / 72.0),
                (float) (paper.getImageableY() / 72.0),
                (float) (paper.getImageableWidth() / 72.0),
                (float) (paper.getImageableHeight() / 72.0),
                MediaPrintableArea.INCH));
        // findMedia picks the standard media size closest to these dimensions.
        attr.add(MediaSize.findMedia((float) (paper.getWidth() / 72.0), (float) (paper.getHeight() / 72.0), MediaSize.INCH));
        return attr;

    }

    /**
     * Fills the options form from the shared PrintOptions. Only on OK are the edited values copied
     * back and applied to the printer, and true returned; any other outcome leaves the options
     * untouched and returns false.
     */
    public static boolean showOptions(sA gprinter) {
        PrintOptions printOptions = PrintOptions.get();
        
        PrintOptionsForm printOptionsForm = new PrintOptionsForm();
        printOptionsForm.setPrintOptions(printOptions);
        DialogDescriptor dd = new DialogDescriptor(printOptionsForm, "Print Options");
        DialogDisplayer.getDefault().notify(dd);
        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            printOptionsForm.getPrintOptions(printOptions);
            applyPrintOptions(gprinter, printOptions);
            return true;
        }
        return false;
    }

    /**
     * Pushes every print option into the printer; each branch sets an explicit value, including
     * null, so a disabled footer or an empty title clears that part.
     */
    private static void applyPrintOptions(sA gprinter, PrintOptions printOptions) {
        gprinter.B(printOptions.getRows());
        gprinter.A(printOptions.getColumns());
        gprinter.A(printOptions.getShowPosterCoords());
        // Clip mode 0 prints only the visible area
        if (printOptions.getClipVisible()) {
            gprinter.B((byte) 0);
        } else {
            gprinter.B((byte) 1);
        }

        if (printOptions.getShowFooter()) {
            gprinter.A(new ElneroFooter());
        } else {
            // The null casts choose which A overload receives null.
            gprinter.A((sA._C) null);
        }

        if (printOptions.getTitle() != null && !printOptions.getTitle().isEmpty()) {
            sA._J title = new sA._J();
            title.A(printOptions.getTitle());
            title.F(null);
            // Use the family of the default label font
            Font f = new JLabel().getFont();
            title.A(new Font(f.getFamily(), Font.BOLD, 20));
            gprinter.A(title);
        } else {
            gprinter.A((sA._I)null);
        }
    }

    private sA getGraphPrinter(){
        // The returned printer renders the temporary printing view, not the on-screen one.
        U printingView = this.replaceCurrentWithPrintingView();
        return new sA(printingView);
    }

    /**
     * Returns null once the view has been garbage collected; restoreOriginalView then does
     * nothing.
     */
    private U getView(){
        return _view != null? _view.get() : null;
    }

    /**
     * Builds a view over the same graph with its own renderer, copying the bounds, zoom and center
     * of the on-screen view so the printed region matches what is displayed. It then registers the
     * new view through graph.A, and restoreOriginalView must follow. Returns null if the original
     * view is gone.
     */
    private U replaceCurrentWithPrintingView(){
        U view = this.getView();
        if(view == null){
            return null;
        }

        SA graph = view.getGraph2D();
        U printingView = new U(graph);
            ElneroGraph2DRenderer renderer = new ElneroGraph2DRenderer(printingView, false);
            GraphID graphID = GraphIDProvider.forGraph(graph);
            renderer.setGraphID(graphID);
            // Painter settings are looked up per graph ID, so this also affects the on-screen view
            // until restoreOriginalView turns optimizations back on.
            EntityPainterSettings.getDefault().getEntityPainter(graphID).setOptimizationsEnabled(false);            
        printingView.setGraph2DRenderer(renderer);
        printingView.setBounds(view.getBounds());
        printingView.setZoom(view.getZoom());
        printingView.setCenter(view.getCenter().getX(), view.getCenter().getY());
        printingView.setBackgroundRenderer(new uB(printingView));
        graph.A(printingView);
        return printingView;
    }

    private void restoreOriginalView(){
        U view = this.getView();
        if(view != null){
            SA graph = view.getGraph2D();
            // Reverses the swap: passes graph.ñ() to graph.C, then passes the original view to
            // graph.A, the same call that registered the printing view.
            graph.C(graph.ñ());
            graph.A(view);
            
            GraphID graphID = GraphIDProvider.forGraph(graph);
            EntityPainterSettings.getDefault().getEntityPainter(graphID).setOptimizationsEnabled(true);
        }
    }

    /**
     * Footer in the bottom-right corner of the printable area, with the image right-aligned and
     * the version text to its left. setContext must run before paint, since it computes _bounds
     * and _drawFooter for the current page.
     */
    private static class ElneroFooter implements sA._C {

        Image _footerImg = null;
        Rectangle _bounds = null;
        boolean _drawFooter = true;
        final int _textMargin = 2;
        final String _text = "Printed with " + Version.getCurrent().toString(true, false, true);

        public ElneroFooter() {
            _footerImg = ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/view2d/PrintFooter.png");
        }

        public void setContext(sA._G context) {
            Graphics2D g2D = context.F();
            g2D.setFont(this.getFont());
            FontMetrics fm = g2D.getFontMetrics();
            Rectangle2D fontRect = fm.getStringBounds(_text, g2D);

            // Total footer size is the text width plus margin plus image width, by the larger of
            // the text height plus margin and the image height.
            Point2D.Double totalSize = new Point2D.Double(fontRect.getWidth() + _textMargin + _footerImg.getWidth(null), Math.max(fontRect.getHeight() + _textMargin, _footerImg.getHeight(null)));

            Paper paper = context.G().getPaper();
            double paperX = paper.getImageableX();
            double paperY = paper.getImageableY();
            double paperWidth = paper.getImageableWidth();
            double paperHeight = paper.getImageableHeight();
            // Paper values are in portrait coordinates, so landscape rotates them into page
            // coordinates. Example: a 612 by 792 paper with imageable area 36, 36, 540 by 720
            // gives x = 792 - 756 = 36, y 36, width 720, height 540.
            if(context.G().getOrientation() == PageFormat.LANDSCAPE) {
                paperY = paper.getImageableX();
                paperX = paper.getHeight() - (paper.getImageableY()+paper.getImageableHeight());
                paperWidth = paper.getImageableHeight();
                paperHeight = paper.getImageableWidth();
            }
            else if(context.G().getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
                // Reverse landscape rotates the other way: x comes from the imageable y, and y is
                // the paper width left after the imageable area.
                paperX = paper.getImageableY();
                paperY = paper.getWidth() - (paper.getImageableX()+paper.getImageableWidth());
                paperWidth = paper.getImageableHeight();
                paperHeight = paper.getImageableWidth();
            }
            
            // Puts the footer's bottom-right corner on the bottom-right of the imageable area;
            // with the landscape example and a 200 by 20 footer it starts at 556, 556.
            _bounds = new Rectangle((int) (paperX + paperWidth - totalSize.x), (int) (paperY + paperHeight - totalSize.y), (int) totalSize.x, (int) totalSize.y);

            // Only draw the footer on the last page of the print out
            _drawFooter = (context.B() + 1) == (context.D() * context.A());
        }

        public void paint(Graphics2D g2D) {
            if (_drawFooter) {
                // The image's right and top edges meet the footer's; the text baseline sits
                // _textMargin above the bottom, with the text starting at the left edge.
                g2D.drawImage(_footerImg, _bounds.x + _bounds.width - _footerImg.getWidth(null), _bounds.y, null);
                g2D.setColor(Color.LIGHT_GRAY);
                g2D.setFont(this.getFont());
                g2D.drawString(_text, _bounds.x, _bounds.y + _bounds.height - _textMargin);
            }
        }

        public Rectangle getBounds() {
            return _bounds;
        }

        private Font getFont() {
            // A new 12 point Dialog font on each call, so measuring in setContext and drawing in
            // paint use the same font.
            return new Font("Dialog", Font.PLAIN, 12);
        }
    }

}
