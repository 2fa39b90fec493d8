package com.dalnono.elnero.chat.files;

import com.dalnono.elnero.chatapi.file.FileOperation;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * One file transfer line, following its operation's state, status and progress.
 */
abstract class FilePanel extends JPanel implements PropertyChangeListener {
    private final FileOperation _operation;
    private final String _verb;
    private final JLabel _label = new JLabel();
    private final JProgressBar _progress = new JProgressBar(0, 100);

    FilePanel(FileOperation operation, String verb) {
        super(new BorderLayout(6, 0));
        _operation = operation;
        _verb = verb;
        add(_label, BorderLayout.CENTER);
        add(_progress, BorderLayout.EAST);
        // The operation holds this panel as a listener from construction on. update() then shows
        // the current values at once.
        operation.addPropertyChangeListener(this);
        update();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // update() runs on the Swing event thread whichever thread fires the change.
        SwingUtilities.invokeLater(this::update);
    }

    private void update() {
        String status = _operation.getStatus();
        _label.setText(String.format("%s %s: %s%s", _verb, _operation.getFilename(), _operation.getState(),
                status != null && !status.isEmpty() ? " - " + status : ""));
        // Negative progress shows as 0, and the bar's model keeps values within 0 to 100.
        _progress.setValue(Math.max(0, _operation.getProgress()));
    }
}
