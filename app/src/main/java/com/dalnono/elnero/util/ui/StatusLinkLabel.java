package com.dalnono.elnero.util.ui;

import java.awt.event.MouseEvent;

import org.openide.awt.StatusDisplayer;

/**
 * A link label that shows a status text (e.g. the full path it opens) in the status bar while
 * the mouse is over it.
 */
public class StatusLinkLabel extends LinkLabel {

    private final String _status;

    public StatusLinkLabel(String status) {
        _status = status;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        StatusDisplayer.getDefault().setStatusText(_status);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        StatusDisplayer.getDefault().setStatusText("");
    }
}
