/*
 * Builds and holds the pieces that both share actions use: a ShareNewGraphForm with its
 * ConnectBackgroundWorker, the Connect and Cancel buttons, and a one-slot dialog holder. The
 * constructor listens for the form's ERROR_STATE property so that Connect is enabled only while
 * the form data is valid. It then validates once so the button starts in the right state.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

/**
 * Encapsulates the dialog components for sharing a graph
 */
class ShareGraphFormContainer {
    private final ShareNewGraphForm _form;
    private final JButton _connectButton;
    private final JButton _cancelButton;
    /**
     * One slot, so that listeners created before the dialog can find it later; callers fill slot 0
     * after creating the dialog.
     */
    private final Dialog[] _dialogHolder = new Dialog[1];

    ShareGraphFormContainer(GraphDataObject gdo) {
        _form = new ShareNewGraphForm();
        _connectButton = new JButton("Connect");
        _cancelButton = new JButton("Cancel");

        // A null gdo, which the no-argument constructor passes, gives a worker with no data
        // object; ShareNewGraphAction uses that path.
        if (gdo != null) {
            _form.setWorker(new ConnectBackgroundWorker(gdo));
        }
        else {
            _form.setWorker(new ConnectBackgroundWorker());
        }
        _form.addChangeListener(new PropertyChangeListenerImpl());
        // Validation runs after the listener is attached, so any ERROR_STATE change it fires
        // already reaches the Connect button.
        _form.validateFormData();
    }

    ShareGraphFormContainer() {
        this(null);
    }
    
    ShareNewGraphForm getForm() {
        return _form;
    }

    JButton getConnectButton() {
        return _connectButton;
    }

    JButton getCancelButton() {
        return _cancelButton;
    }

    Dialog[] getDialogHolder() {
        return _dialogHolder;
    }

    void addBackgroundWorkerListener(SharedGraphBackgroundWorkerListener listener) {
        _form.addBackgroundWorkerListener(listener);
    }

    private class PropertyChangeListenerImpl implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("ERROR_STATE")) {
                // The new value is unboxed as a Boolean, so ERROR_STATE events must carry a
                // Boolean.
                boolean isInError = (Boolean) evt.getNewValue();
                _connectButton.setEnabled(!isInError);
            }
        }
    }
}
