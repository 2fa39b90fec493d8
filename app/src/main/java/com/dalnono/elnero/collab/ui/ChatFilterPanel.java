package com.dalnono.elnero.collab.ui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * One check box per chat message kind that ChatFilterSettings can hide.
 */
class ChatFilterPanel extends JPanel {
    private final JCheckBox _info = new JCheckBox("Information messages");
    private final JCheckBox _warning = new JCheckBox("Warnings");
    private final JCheckBox _error = new JCheckBox("Errors");
    /**
     * Own and others' messages each split into notifications and graph changes, one box per
     * GraphMessageType.
     */
    private final JCheckBox _ownNotifications = new JCheckBox("My notifications");
    private final JCheckBox _ownGraphMessages = new JCheckBox("My graph changes");
    private final JCheckBox _otherNotifications = new JCheckBox("Notifications of others");
    private final JCheckBox _otherGraphMessages = new JCheckBox("Graph changes of others");

    public ChatFilterPanel() {
        // One column with as many rows as boxes; the order of add calls is the order on screen.
        super(new GridLayout(0, 1));
        setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        add(_info);
        add(_warning);
        add(_error);
        add(_ownNotifications);
        add(_ownGraphMessages);
        add(_otherNotifications);
        add(_otherGraphMessages);
    }

    /**
     * Getters and setters go straight to the boxes; the panel keeps no values of its own.
     */
    public boolean isShowInfo() { return _info.isSelected(); }
    public void setShowInfo(boolean show) { _info.setSelected(show); }
    public boolean isShowWarning() { return _warning.isSelected(); }
    public void setShowWarning(boolean show) { _warning.setSelected(show); }
    public boolean isShowError() { return _error.isSelected(); }
    public void setShowError(boolean show) { _error.setSelected(show); }
    public boolean isShowOwnNotifications() { return _ownNotifications.isSelected(); }
    public void setShowOwnNotifications(boolean show) { _ownNotifications.setSelected(show); }
    public boolean isShowOwnGraphMessages() { return _ownGraphMessages.isSelected(); }
    public void setShowOwnGraphMessages(boolean show) { _ownGraphMessages.setSelected(show); }
    public boolean isShowOtherNotifications() { return _otherNotifications.isSelected(); }
    public void setShowOtherNotifications(boolean show) { _otherNotifications.setSelected(show); }
    public boolean isShowOtherGraphMessages() { return _otherGraphMessages.isSelected(); }
    public void setShowOtherGraphMessages(boolean show) { _otherGraphMessages.setSelected(show); }
}
