/*
 * Forwards an action event to saveAs on the SaveAsCapable given at construction. With a null
 * context the event does nothing.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.data.SaveAsCapable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SaveAsAction implements ActionListener {
    private final SaveAsCapable _context;
    
    public SaveAsAction(SaveAsCapable context) {
        _context = context;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (_context != null) {
            _context.saveAs();
        }
    }
}
