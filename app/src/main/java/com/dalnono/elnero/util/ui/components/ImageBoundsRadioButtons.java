/*
 * Two grouped radio buttons choose between the whole graph and the current view. The choice is
 * read through isWholeGraph, and user clicks are forwarded to registered action listeners. The
 * _updating flag is set while init and addNotify select buttons, so only clicks made while it is
 * clear store the choice and fire events. The stored choice is pushed into the buttons each time
 * the panel is added to a displayable parent.
 */
package com.dalnono.elnero.util.ui.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

public class ImageBoundsRadioButtons extends JPanel {
    private final GridBagLayout _gridBagLayout = new GridBagLayout();
    private final ButtonGroup _buttonGroup = new ButtonGroup();
    private final JRadioButton _wholeGraphRadio = new JRadioButton("Whole graph");
    private final JRadioButton _viewOnlyRadio =new JRadioButton("Current view only");
    private GridBagConstraints _gbc;
    private boolean _wholeGraph;
    /**
     * compareAndSet lets only the first handler proceed. A radio action raised by a listener
     * during fireActionEvent finds the flag set and is dropped.
     */
    private final AtomicBoolean _updating = new AtomicBoolean(false);
    private EventListenerList _listeners;

    private ImageBoundsRadioButtons() {
    }

    public ImageBoundsRadioButtons(boolean wholeGraph) {
        init(wholeGraph);
    }

    private void init(boolean wholeGraph) {
        _updating.set(true);
        _wholeGraph = wholeGraph;
        setLayout(_gridBagLayout);
        
        _buttonGroup.add(_wholeGraphRadio);
        _wholeGraphRadio.addActionListener((ActionEvent evt) -> {
            if(_updating.compareAndSet(false, true)){
                setWholeGraph(true);
                fireActionEvent(evt);
                _updating.set(false);
            }
        });
        // Each button sits in its own row (gridy 0, then 1), fills the width because of weightx 1,
        // and gains 10 pixels of internal horizontal padding.
        _gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);
        add(_wholeGraphRadio, _gbc);
        
        _buttonGroup.add(_viewOnlyRadio);
        _viewOnlyRadio.addActionListener((ActionEvent evt) -> {
            if(_updating.compareAndSet(false, true)){
                setWholeGraph(false);
                fireActionEvent(evt);
                _updating.set(false);
            }
        });
        _gbc = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);
        add(_viewOnlyRadio, _gbc);
        _updating.set(false);
    }

    @Override
    public void addNotify() {
        super.addNotify(); 
        _updating.set(true);
        // Selects the button that matches _wholeGraph, because init never selects one. This way
        // the constructor's value is shown once the panel is added.
        _buttonGroup.setSelected(_wholeGraph ? _wholeGraphRadio.getModel() : _viewOnlyRadio.getModel(), true);
        _updating.set(false);
    }
    
    private void setWholeGraph(boolean wholeGraph){
        _wholeGraph = wholeGraph;
    }

    public boolean isWholeGraph() {
        return _wholeGraph;
    }
    
    public void addActionListener(ActionListener listener){
        // The listener list is created on first add. Removing and firing do nothing while it is
        // still null.
        if(_listeners == null)
            _listeners = new EventListenerList();
        
        _listeners.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener){
        if(_listeners != null)
            _listeners.remove(ActionListener.class, listener);
    }

    protected void fireActionEvent(ActionEvent evt) {
        if(_listeners != null){
            // getListeners returns a new array, so listeners added or removed during this loop
            // don't affect the current pass.
            for(ActionListener listener : _listeners.getListeners(ActionListener.class)){
                listener.actionPerformed(evt);
            }
        }
    }
}
