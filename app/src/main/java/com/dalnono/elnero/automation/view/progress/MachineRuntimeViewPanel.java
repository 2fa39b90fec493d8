package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.automation.RuntimeState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Progress of one machine run: title, subtitle, progress message and bar, the play/pause/stop
 * buttons (their commands are passed on with this panel as the source) and the run's log.
 */
public class MachineRuntimeViewPanel extends JPanel implements MachineRuntimeView {
    private final JLabel _title = new JLabel();
    private final JLabel _subtitle = new JLabel();
    private final JLabel _message = new JLabel(" ");
    /**
     * A percent scale from 0 to 100, which setPercentComplete relies on.
     */
    private final JProgressBar _progress = new JProgressBar(0, 100);
    private final StartStopPausePanel _buttons = new StartStopPausePanel();
    private final MachineLogPane _log = new MachineLogPane();
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being passed on.
     */
    private final CopyOnWriteArrayList<ActionListener> _listeners = new CopyOnWriteArrayList<ActionListener>();
    /**
     * The state reported until setState is called; only setState changes the buttons.
     */
    private RuntimeState _state = RuntimeState.Running;
    private Object _userObject;

    public MachineRuntimeViewPanel() {
        super(new BorderLayout());
        JPanel header = new JPanel(new GridLayout(4, 1));
        header.add(_title);
        header.add(_subtitle);
        header.add(_message);
        header.add(_progress);
        JPanel top = new JPanel(new BorderLayout());
        top.add(header, BorderLayout.CENTER);
        top.add(_buttons, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(_log), BorderLayout.CENTER);
        _buttons.addActionListener(e -> {
            // Re-sent with this panel as the source so listeners can reach it, for example its
            // user object; the button's command is kept.
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand());
            for (ActionListener l : _listeners) {
                l.actionPerformed(event);
            }
        });
    }

    @Override
    public void setTitle(String title) {
        _title.setText(title);
    }

    @Override
    public String getTitle() {
        return _title.getText();
    }

    @Override
    public void setSubtitle(String subtitle) {
        _subtitle.setText(subtitle);
    }

    @Override
    public String getSubtitle() {
        return _subtitle.getText();
    }

    @Override
    public void setProgessMessage(String message) {
        _message.setText(message);
    }

    @Override
    public String getProgressMessage() {
        return _message.getText();
    }

    @Override
    public void setUserObject(Object userObject) {
        _userObject = userObject;
    }

    @Override
    public Object getUserObject() {
        return _userObject;
    }

    @Override
    public void addActionListener(ActionListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public RuntimeState getState() {
        return _state;
    }

    /**
     * Paused shows play; completed, failed and cancelled runs show stopped; running and waiting
     * show pause.
     */
    @Override
    public void setState(RuntimeState state) {
        _state = state;
        if (state == RuntimeState.Paused) {
            _buttons.setState(StartStopPausePanel.STATE_PAUSED);
        } else if (state == RuntimeState.Completed || state == RuntimeState.Failed || state == RuntimeState.Cancelled) {
            _buttons.setState(StartStopPausePanel.STATE_STOPPED);
        } else {
            _buttons.setState(StartStopPausePanel.STATE_PLAYING);
        }
    }

    @Override
    public void logDebug(String message) {
        log(message, Color.GRAY);
    }

    @Override
    public void logInfo(String message) {
        log(message, Color.BLACK);
    }

    @Override
    public void logNotification(String message) {
        log(message, Color.BLUE);
    }

    @Override
    public void logWarning(String message) {
        log(message, Color.ORANGE.darker());
    }

    @Override
    public void logError(String message) {
        log(message, Color.RED);
    }

    private void log(String message, Color color) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, color);
        try {
            // Appended at the end in the colour of its level, one line per message.
            _log.getDocument().insertString(_log.getDocument().getLength(), message + "\n", style);
        } catch (BadLocationException ex) {
            // The end of the document is always a valid location.
        }
    }

    @Override
    public void setPercentComplete(int percent) {
        // The bar clamps values outside 0 to 100 to its range; for example, 150 shows as 100.
        _progress.setValue(percent);
    }

    @Override
    public int getPercentComplete() {
        return _progress.getValue();
    }

    @Override
    public void setTimeToNextRun(int tick) {
        // Uses the same label as the progress message, so the countdown replaces it; for example,
        // tick 30 shows "Next run in 30 seconds".
        _message.setText(String.format("Next run in %d seconds", tick));
    }
}
