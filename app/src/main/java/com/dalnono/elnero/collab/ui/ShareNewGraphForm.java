/*
 * A Swing panel that wraps a SessionInfoForm for entering collaboration session details and
 * validates those details each time the inner form reports a change. Below the form, a status area
 * shows one of three cards: blank, an error message, or a background worker control.
 * validateFormData writes the failing message to the error card and fires ERROR_STATE only when
 * the error flag flips. start switches to the worker card, marks the inner form as working and
 * hands the form's session info to the worker control. An inner listener clears the working flag
 * when the worker completes, fails or is cancelled.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.util.ui.BackgroundWorker;
import com.dalnono.elnero.util.ui.BackgroundWorkerControl;
import com.dalnono.elnero.util.ui.BackgroundWorkerListener;
import com.dalnono.elnero.util.ui.VFlowLayout;
import com.dalnono.elnero.util.ui.fonts.FontUtils;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShareNewGraphForm extends javax.swing.JPanel
{
    private final static UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final Color innerBackground = LAF.getColor("collaboration-connection-status-panel-bg");
    private final Color bg = LAF.getColor("3-main-dark-color");
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    private final SessionInfoForm _roomInfoForm = new SessionInfoForm();
    private final BackgroundWorkerControl _workerControl = new BackgroundWorkerControl();
    private final CardLayout _cardLayout = new CardLayout();
    private final JPanel _statusOuterPanel = new JPanel(new BorderLayout());
    private final JPanel _statusPanel = new JPanel(_cardLayout);
    private final JTextArea _errorText = new JTextArea();
    /**
     * Last reported validation result; validateFormData compares against it so ERROR_STATE is
     * fired only on a transition.
     */
    boolean _inError = false;

    /**
     * Card names for _statusPanel's CardLayout; showing one hides the other two.
     */
    private static final String WORKER = "worker";
    private static final String EMPTY = "empty";
    private static final String ERROR = "error";

    /**
     * Property name fired by validateFormData with Boolean old and new values.
     */
    public static final String ERROR_STATE = "ERROR_STATE";

    /** Creates new form ShareNewGraphForm */
    public ShareNewGraphForm() {
        // initComponents installs a GroupLayout, but the BorderLayout set on the next line
        // replaces it, so only BorderLayout lays out this panel.
        initComponents();
        setLayout(new BorderLayout());

        JPanel innerPanel = new JPanel();
        add(innerPanel);

        innerPanel.setBackground(bg);

        innerPanel.setLayout(new VFlowLayout(0, 3));
        innerPanel.add(_roomInfoForm);
        // Revalidating on every inner-form change keeps the error card and ERROR_STATE in step
        // with what the user has typed.
        _roomInfoForm.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                validateFormData();
            }
        });
        _statusOuterPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        _statusOuterPanel.setBackground(bg);
        _statusOuterPanel.add(_statusPanel);

        innerPanel.add(_statusOuterPanel);

        JPanel errorPanel = new JPanel(new BorderLayout());
        errorPanel.setBackground(innerBackground);
        errorPanel.add(_errorText);

        _errorText.setBackground(errorPanel.getBackground());
        // A scale factor of 1.0 keeps the current size, so only the bold style changes.
        _errorText.setFont(FontUtils.scale(_errorText.getFont(), 1.0f).deriveFont(Font.BOLD));
        _errorText.setForeground(LAF.getColor("7-dark-red"));
        _errorText.setEditable(false);
        // Wrapping at word boundaries lets long messages flow within the panel width instead of
        // widening it.
        _errorText.setLineWrap(true);
        _errorText.setWrapStyleWord(true);
        _errorText.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        
        _workerControl.setBackground(innerBackground);
        _workerControl.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        Dimension sizeWorker = _workerControl.getPreferredSize();

        _statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
        // Adds 12 px to the worker control's height, e.g. a preferred height of 30 becomes 42.
        _workerControl.setPreferredSize(new Dimension(sizeWorker.width, sizeWorker.height + 12));
        _statusPanel.add(_workerControl, WORKER);

        JPanel empty = new JPanel();
        empty.setBackground(innerBackground);
        _statusPanel.add(empty, EMPTY);

        _statusPanel.add(errorPanel, ERROR);

        // Re-read after setPreferredSize so the padded height feeds the calculation below.
        sizeWorker = _workerControl.getPreferredSize();
        Dimension sizeError = errorPanel.getPreferredSize();
        // Sized to the widest card and the sum of both heights so either card fits without
        // resizing, e.g. a worker of 200x42 and an error panel of 180x30 give 200x72.
        _statusPanel.setPreferredSize(new Dimension(Math.max(sizeWorker.width, sizeError.width), sizeWorker.height + sizeError.height));

        // Nothing is shown in the status area until validation or start picks another card.
        _cardLayout.show(_statusPanel, EMPTY);

        _workerControl.addBackgroundWorkerListener(new WorkerListener());
    }

    /**
     * Checks one server DNS field (the other-server field wins if both flags are set), then the
     * alias, then the session name; each failure flags its field and overwrites errorMsg, so only
     * the last failure's text is shown. For example, an empty alias and an empty session name flag
     * both fields but display the session-name message. Returns true while in error.
     */
    public boolean validateFormData() {
        String errorMsg = "";
        boolean inError = false;
        // Clears earlier flags so fields fixed since the last call lose their error marking.
        _roomInfoForm.clearAllErrors();
        
        if(_roomInfoForm.isUseOtherServer())
        {
            String dns = _roomInfoForm.getServerDnsName();

            if(dns == null || dns.trim().isEmpty()) {
                _roomInfoForm.enableErrorState("OTHER_SERVER_DNS_NAME");
                inError = true;
                errorMsg = "The sever DNS name must be specified";
            }
        }
        else if(_roomInfoForm.isUsePrivateDalnonoServer())
        {
            String dns = _roomInfoForm.getPrivateDalnonoServerDnsName();

            if(dns == null || dns.trim().isEmpty()) {
                _roomInfoForm.enableErrorState("PRIVATE_DALNONO_SERVER_DNS_NAME");
                inError = true;
                errorMsg = "The sever name or IP must be specified";
            }
        }

        // Unlike the DNS names, the alias and session name are not trimmed, so whitespace-only
        // values pass.
        if(_roomInfoForm.getAlias().isEmpty()) {
            _roomInfoForm.enableErrorState("USER_ALIAS");
            inError = true;
            errorMsg = "User alias must be specified";
        }

        if(_roomInfoForm.getSession().isEmpty()) {
            _roomInfoForm.enableErrorState("SESSION_NAME");
            inError = true;
            errorMsg = "A session name must be specified";
        }

        if(inError) {
            showError(errorMsg);
        }
        else {
            resetError();
        }

        if(_inError != inError) {
            Object oldVal = _inError;
            Object newVal = inError;
            _inError = inError;
            fireChanged(ERROR_STATE, oldVal, newVal);
        }

        return _inError;
    }

    /**
     * Same source that start hands to the worker control.
     */
    public CollaborationSessionInfo getChatRoomInfo() {
        return _roomInfoForm.getChatRoomInfo();
    }

    public void addChangeListener(PropertyChangeListener l) {
        _changeSupport.addPropertyChangeListener(l);
    }
    public void fireChanged(String propName, Object oldValue, Object newValue) {
        _changeSupport.firePropertyChange(propName, oldValue, newValue);
    }

    public void storeInfo() {
        _roomInfoForm.storeInfo();
    }

    /**
     * Replaces any error message with the worker card; the working flag set here is cleared only
     * by WorkerListener.
     */
    public void start(String description) {
        _cardLayout.show(_statusPanel, WORKER);
        _roomInfoForm.setIsWorking(true);
        _workerControl.start(_roomInfoForm.getChatRoomInfo(), description);
    }

    /**
     * Also called by SharedGraphBackgroundWorkerListener to report worker failures.
     */
    public void showError(String error) {
        _cardLayout.show(_statusPanel, ERROR);
        _errorText.setText(error);
    }

    public void resetError() {
        _cardLayout.show(_statusPanel, EMPTY);
        _errorText.setText("");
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
    public boolean isBusy(){
        return _workerControl.isBusy();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The 400x300 gaps only matter until the constructor replaces this layout.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Registered in the constructor; none of the outcomes changes the status card, so the worker
     * card stays shown until showError, resetError or validation picks another.
     */
    private class WorkerListener implements BackgroundWorkerListener {
        @Override
        public void workerCompleted(Object result) {
            _roomInfoForm.setIsWorking(false);
        }

        @Override
        public void workerFailed(Throwable error) {
            _roomInfoForm.setIsWorking(false);
        }

        @Override
        public void workerCancelled() {
            _roomInfoForm.setIsWorking(false);
        }
    }
}
