/*
 * Turns document edits, action events and change events into one plain change notification. Every
 * callback goes to the same ChangeSupport, which fires with the source given at construction.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.ChangeSupport;

public class ChangeEventPropagator implements DocumentListener, ActionListener, ChangeListener {

    private final ChangeSupport _changeSupport;
    
    /**
     * The given source appears as the source of every ChangeEvent sent to listeners.
     */
    public ChangeEventPropagator(Object source) {
        _changeSupport = new ChangeSupport(source);
    }
    
    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeChangeListener(listener);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        fireChange();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        fireChange();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        fireChange();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireChange();
    }

    private void fireChange() {
        _changeSupport.fireChange();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        fireChange();
    }
}
