/*
 * Shows a one-row panel with a localized description label and two buttons that let the user
 * either retry a connection or give up. The constructor stores the callback and the Cancellable
 * before it builds the widgets, so both button handlers have a target as soon as the buttons
 * exist. Each click disables both buttons and then hands control to the matching object.
 * setDescription can replace the label text at any time after construction.
 */
package com.dalnono.elnero.collab.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.awt.Mnemonics;
import org.openide.util.Cancellable;
import org.openide.util.NbBundle;

public class ReconnectWaitPanel extends JPanel {
    /**
     * Called by the reconnect button; it is taken from the constructor as given and is not checked
     * for null.
     */
    private ReconnectCallback _reconnectCallback;
    /**
     * Called by the cancel button; it is taken from the constructor as given.
     */
    private Cancellable _cancellable;
    private JButton _cancelButton;
    private JLabel _descriptionLabel;
    private JButton _reconnectButton;
    
    public ReconnectWaitPanel(ReconnectCallback reconnectCallback, Cancellable cancellable) {
        _reconnectCallback = reconnectCallback;
        _cancellable = cancellable;
        initComponents();
    }
    
    public void setDescription(String description) {
        _descriptionLabel.setText(description);
    }

    /**
     * Both buttons are disabled before the callback runs, so a second click cannot start a second
     * reconnect or mix a cancel into a pending one. Nothing in this class enables them again.
     */
    private void reconnect() {
        _reconnectButton.setEnabled(false);
        _cancelButton.setEnabled(false);
        _reconnectCallback.reconnect();
    }
    
    /**
     * Uses the same guard as reconnect: both buttons are disabled before cancel() runs, so the
     * user gets one choice only.
     */
    private void cancel() {
        _reconnectButton.setEnabled(false);
        _cancelButton.setEnabled(false);
        _cancellable.cancel();
    }

    private void initComponents() {
        _descriptionLabel = new JLabel();
        _cancelButton = new JButton();
        _reconnectButton = new JButton();

        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // Everything sits in one GridBag row: the label in column 0, reconnect in column 1 and
        // cancel in column 2.
        setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_descriptionLabel, NbBundle.getMessage(ReconnectWaitPanel.class, "ReconnectWaitPanel._descriptionLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(_descriptionLabel, gridBagConstraints);

        Mnemonics.setLocalizedText(_cancelButton, NbBundle.getMessage(ReconnectWaitPanel.class, "ReconnectWaitPanel._cancelButton.text")); // NOI18N
        _cancelButton.setMargin(new Insets(1, 6, 1, 6));
        _cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        add(_cancelButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_reconnectButton, NbBundle.getMessage(ReconnectWaitPanel.class, "ReconnectWaitPanel._reconnectButton.text")); // NOI18N
        _reconnectButton.setMargin(new Insets(1, 6, 1, 6));
        _reconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _reconnectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        // Only column 1 has weight, so it takes all extra width. LINE_END pushes the reconnect
        // button to the right edge of that column, next to cancel, while the label stays at the
        // left.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(_reconnectButton, gridBagConstraints);
    }

    private void _cancelButtonActionPerformed(ActionEvent evt) {
        cancel();
    }

    private void _reconnectButtonActionPerformed(ActionEvent evt) {
        reconnect();
    }
}
