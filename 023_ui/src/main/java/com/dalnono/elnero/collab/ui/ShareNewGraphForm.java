/*
 * Swing panel that pairs a session info form with a status area switching among three cards: an
 * empty placeholder, a background worker control, and a red error message. Calling start shows the
 * worker card, marks the info form busy and starts the worker with the form's session info and the
 * given name. An inner listener clears that busy flag when the worker completes, fails or is
 * cancelled. Cancel, worker access and listener registration pass straight to the worker control.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.util.ui.BackgroundWorker;
import com.dalnono.elnero.util.ui.BackgroundWorkerControl;
import com.dalnono.elnero.util.ui.BackgroundWorkerListener;
import com.dalnono.elnero.util.ui.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShareNewGraphForm extends JPanel {
    private final SessionInfoForm _roomInfoForm = new SessionInfoForm();
    private final BackgroundWorkerControl _workerControl = new BackgroundWorkerControl();
    private final CardLayout _cardLayout = new CardLayout();
    private final JPanel _statusPanel = new JPanel(_cardLayout);
    private final JTextArea _errorText = new JTextArea();

    private static final String WORKER = "worker";
    private static final String EMPTY = "empty";
    private static final String ERROR = "error";

    /**
     * Creates new form ShareNewGraphForm
     */
    public ShareNewGraphForm() {
        initComponents();

        // The BorderLayout set here replaces the GroupLayout that initComponents installed on this
        // panel.
        setLayout(new BorderLayout());
        JPanel formPanel = new JPanel();
        add(new JScrollPane(formPanel));
        formPanel.setLayout(new VFlowLayout(5, 3));

        formPanel.add(_roomInfoForm);
        formPanel.add(_statusPanel);

        JPanel errorPanel = new JPanel(new BorderLayout());
        errorPanel.add(_errorText);
        // Taking the panel's background and font makes the read-only text area look like a label
        // while still wrapping long messages at word boundaries.
        _errorText.setBackground(errorPanel.getBackground());
        _errorText.setFont(errorPanel.getFont());
        _errorText.setForeground(Color.red);
        _errorText.setEditable(false);
        _errorText.setLineWrap(true);
        _errorText.setWrapStyleWord(true);

        _errorText.setBorder(BorderFactory.createEmptyBorder(5,15,5,15));
        _workerControl.setBorder(BorderFactory.createEmptyBorder(5,15,5,15));

        // These card names must match the constants later passed to CardLayout.show.
        _statusPanel.add(_workerControl, WORKER);
        _statusPanel.add(new JPanel(), EMPTY);
        _statusPanel.add(errorPanel, ERROR);

        // Fixes the status area's preferred size to the worker control's size at construction, so
        // switching cards does not change the form's layout.
        _statusPanel.setPreferredSize(_workerControl.getPreferredSize());
        _cardLayout.show(_statusPanel, EMPTY);

        _workerControl.addBackgroundWorkerListener(new WorkerListener());
    }

    public CollaborationSessionInfo getChatRoomInfo(){
        return _roomInfoForm.getChatRoomInfo();
    }

    public void storeInfo() {
        _roomInfoForm.storeInfo();
    }

    /**
     * The worker card is shown before starting so progress is visible at once; the busy flag set
     * here is cleared only by WorkerListener.
     */
    public void start(String name) {
        _cardLayout.show(_statusPanel, WORKER);
        _roomInfoForm.setIsWorking(true);
        _workerControl.start(_roomInfoForm.getChatRoomInfo(), name);
    }

    /**
     * Only switches the card and sets the text; the info form's busy flag is left as it is.
     */
    public void showError(String message) {
        _cardLayout.show(_statusPanel, ERROR);
        _errorText.setText(message);
    }

    public void cancel() {
        _workerControl.cancel();
    }

    public void addBackgroundWorkerListener(BackgroundWorkerListener listener) {
        _workerControl.addBackgroundWorkerListener(listener);
    }

    public void removeBackgroundWorkerListener(BackgroundWorkerListener listener) {
        _workerControl.removeBackgroundWorkerListener(listener);
    }

    public BackgroundWorker getWorker() {
        return _workerControl.getWorker();
    }

    public void setWorker(BackgroundWorker worker) {
        _workerControl.setWorker(worker);
    }


    /**
     * Registered in the constructor, before any listener added through
     * addBackgroundWorkerListener, so each worker outcome re-enables the info form.
     */
    private class WorkerListener implements BackgroundWorkerListener{
        public void workerCompleted(Object result) {
            _roomInfoForm.setIsWorking(false);
        }

        public void workerFailed(Throwable e) {
            _roomInfoForm.setIsWorking(false);
        }

        public void workerCancelled() {
            _roomInfoForm.setIsWorking(false);
        }
    }


    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    public boolean isBusy() {
        return _workerControl.isBusy();
    }
}
