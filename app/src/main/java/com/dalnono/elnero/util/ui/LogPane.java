package com.dalnono.elnero.util.ui;

import java.awt.Font;

import javax.swing.JTextPane;

/**
 * A read-only pane for log output in a monospaced font of {@link #getFontSize()} points.
 */
public class LogPane extends JTextPane {

    public LogPane() {
        setEditable(false);
    }

    public int getFontSize() {
        return 12;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFontSize()));
    }
}
