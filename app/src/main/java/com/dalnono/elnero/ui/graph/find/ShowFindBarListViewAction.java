/*
 * Find action for a view whose adapter may implement ViewControlAdapterFocusFind; in that case it
 * asks the adapter to focus and flash its own find field, and for any other adapter it does
 * nothing.
 */
package com.dalnono.elnero.ui.graph.find;

import com.dalnono.elnero.ui.graph.ViewControlAdapter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ShowFindBarListViewAction extends AbstractAction {

    private final ViewControlAdapter control;
    
    public ShowFindBarListViewAction(final ViewControlAdapter control) {
        this.control = control;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (control instanceof ViewControlAdapterFocusFind) {
            ((ViewControlAdapterFocusFind)control).focusAndFlashFind();
        }
    }
}
