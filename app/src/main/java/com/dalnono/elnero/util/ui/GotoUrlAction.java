package com.dalnono.elnero.util.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens a web address in the browser.
 */
public class GotoUrlAction extends AbstractAction {

    private final String _url;

    /**
     * The address is fixed at construction; an invalid one is only logged when used.
     */
    public GotoUrlAction(String url) {
        _url = url;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GotoUrl.show(_url);
    }
}
