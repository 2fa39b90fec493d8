package com.dalnono.elnero.find.files.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status line and progress bar of a running search, with a Stop button that fires
 * "cancelProgress".
 */
class ProgressPanel extends JPanel {
    /**
     * A single space keeps the label's height before any status is set; an empty label would
     * collapse the top row.
     */
    private final JLabel _status = new JLabel(" ");
    private final JProgressBar _progress = new JProgressBar();

    ProgressPanel() {
        super(new BorderLayout(6, 0));
        setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        JButton stop = new JButton("Stop");
        // False to true always differ, so every click fires "cancelProgress".
        stop.addActionListener(e -> firePropertyChange("cancelProgress", false, true));
        add(_status, BorderLayout.NORTH);
        add(_progress);
        add(stop, BorderLayout.EAST);
    }

    void setStatus(String status) {
        _status.setText(status);
    }

    /**
     * True shows a moving bar with no value; values from setProgress show only when this is false.
     */
    void setIntermediate(boolean indeterminate) {
        _progress.setIndeterminate(indeterminate);
    }

    void start() {
        // Only the value goes back to 0; the maximum from the last setProgress stays.
        _progress.setValue(0);
    }

    void setProgress(int progress, int total) {
        // The maximum is set before the value, because a value above the old maximum would be
        // clamped. With a maximum of 100, setting 150 and then the maximum 200 would leave 100.
        _progress.setMaximum(total);
        _progress.setValue(progress);
    }
}
