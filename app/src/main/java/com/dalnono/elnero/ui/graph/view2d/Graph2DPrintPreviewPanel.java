/*
 * Print preview for a graph printer that adds "Options..." and "Print..." buttons to the base
 * preview panel. Page counts come from the printer's J() and H() values and are reset after the
 * options dialog is confirmed.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import dalrarel.A.J.iA;
import dalrarel.A.J.sA;

public class Graph2DPrintPreviewPanel extends iA { 
    sA _gprinter;
    
    public Graph2DPrintPreviewPanel(PrinterJob printJob, sA printer, PageFormat pageFormat)
    {
        super(printJob, printer, printer.J(), 
            printer.J() * printer.H(), pageFormat);
        
        _gprinter = printer;
        
        Action optionAction = new AbstractAction("Options...")
        {
            @Override
            public void actionPerformed(ActionEvent ev) 
            {
                if(Graph2DViewPrinter.showOptions(_gprinter))
                {
                    // Confirmed options can change the page layout, so the page range is rebuilt
                    // from the printer and the preview is fitted again.
                    setPages(0, _gprinter.J(), 
                        _gprinter.J() * _gprinter.H());
                    zoomToFit();
                }
            }
        };
        addControlComponent(new JButton(optionAction));  // This adds the button 
        ((JPanel)getComponent(1)).remove(1);

        Action printAction = new AbstractAction("Print...")
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                Graph2DViewPrinter.print(_gprinter, getPageFormat());
            }
        };
        addControlComponent(new JButton(printAction)); // This adds the button 
    }
}
