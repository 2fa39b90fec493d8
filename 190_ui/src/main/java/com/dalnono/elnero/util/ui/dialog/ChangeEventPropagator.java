/*
 * Funnels document edits, action events and change events into one ChangeSupport, so a single
 * ChangeListener can follow every change on a form. Register one instance on text fields, buttons
 * and change-firing components; each callback then fires one change event whose source is the
 * object given to the constructor.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.ChangeSupport;

public class ChangeEventPropagator implements DocumentListener, ActionListener, ChangeListener
{
    private ChangeSupport _changeSupport;

    public ChangeEventPropagator(Object source)
    {
        _changeSupport = new ChangeSupport(source);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        _changeSupport.addChangeListener(l);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        _changeSupport.removeChangeListener(l);
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        fireChange();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        fireChange();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        fireChange();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        fireChange();
    }

    private final void fireChange()
    {
        _changeSupport.fireChange();
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        fireChange();
    }
    
}
