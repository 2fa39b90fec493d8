package com.dalnono.elnero.ui.graph.view2d;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
 * The graph print settings shared by printing and print preview for the session: poster rows and
 * columns, poster coordinates, visible-area clipping, footer, title and page format.
 */
public class PrintOptions {
    /**
     * One instance for the session, so print and preview see each other's changes.
     */
    private static PrintOptions _default;

    /**
     * One page each way by default; the setters do not check the range, only the form's spinners
     * keep it at 1 to 100.
     */
    private int _rows = 1;
    private int _columns = 1;
    private boolean _showPosterCoords = false;
    private boolean _clipVisible = false;
    private boolean _showFooter = true;
    private String _title = "";
    private PageFormat _pageFormat;

    public static synchronized PrintOptions get() {
        if (_default == null) {
            _default = new PrintOptions();
        }
        return _default;
    }

    public int getRows() {
        return _rows;
    }

    public void setRows(int rows) {
        _rows = rows;
    }

    public int getColumns() {
        return _columns;
    }

    public void setColumns(int columns) {
        _columns = columns;
    }

    public boolean getShowPosterCoords() {
        return _showPosterCoords;
    }

    public void setShowPosterCoords(boolean showPosterCoords) {
        _showPosterCoords = showPosterCoords;
    }

    public boolean getClipVisible() {
        return _clipVisible;
    }

    public void setClipVisible(boolean clipVisible) {
        _clipVisible = clipVisible;
    }

    public boolean getShowFooter() {
        return _showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        _showFooter = showFooter;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    /**
     * The printer's default page until a page format is chosen in the print preview.
     */
    public synchronized PageFormat getPageFormat() {
        if (_pageFormat == null) {
            // The printer is asked for its default page only on first use.
            _pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }
        return _pageFormat;
    }

    public synchronized void setPageFormat(PageFormat pageFormat) {
        _pageFormat = pageFormat;
    }
}
