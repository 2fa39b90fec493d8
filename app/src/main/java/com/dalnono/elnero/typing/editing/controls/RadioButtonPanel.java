/*
 * Shows one radio button per non-null option in a left-aligned row and tells registered action
 * listeners when the user picks a different one. Each button keeps its option object, and clicks
 * on any button go through one shared internal listener. That listener reads the checked button
 * back through getSelectedItem and passes its option to setSelection. setSelection compares it
 * with the last known value in _selection and notifies only on a change, so clicking the
 * already-checked button sends nothing. setSelectedItem changes the choice from code and itself
 * calls no listener.
 */
package com.dalnono.elnero.typing.editing.controls;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

public class RadioButtonPanel extends JPanel {    
    private ButtonGroup _buttons;
    private ActionListener _listener;
    private EventListenerList _listeners;
    /**
     * Last value the panel treats as selected; setSelection compares against it, and
     * setSelectedItem overwrites it directly.
     */
    private Object _selection;
    
    public RadioButtonPanel(Object[] options) {
        // Left alignment with 5 px between buttons and 2 px vertical gaps.
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        _buttons = new ButtonGroup();
        // One listener is shared by every button; it ignores which button fired and asks the
        // buttons for the checked one instead.
        _listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RadioButtonPanel.this.setSelection(getSelectedItem());
            }
        };
        _listeners = new EventListenerList();
        AbstractButton button;
        for (Object o : options) {
            if(o == null)
                continue;
            button = createButton(o);
            _buttons.add(button);
            add(button);
        }
        
        // The first entry is selected by default; if it is null, setSelectedItem clears the group
        // instead.
        if(options.length > 0)
            setSelectedItem(options[0]);
    }
    
    private void setSelection(Object obj) {
        // Identical references count as no change; otherwise a null on one side, or values unequal
        // by equals, count as a change. Example: old "A", new equal "A" gives no event; old "A",
        // new null gives one.
        if ((_selection != obj) 
                && ((_selection != null && obj == null) || !(obj.equals(_selection)))) {
            // Listeners run before _selection is updated; getSelectedItem reads the buttons, not
            // _selection, so it already returns the new choice to them.
            fireValueChanged();
            _selection = obj;
        }
    }

    protected void fireValueChanged() {
        // The event carries no value, only this panel as source, id 0 and command "selected".
        ActionEvent evt = new ActionEvent(this, 0, "selected");
        ActionListener[] ls = _listeners.getListeners(ActionListener.class);

        for(ActionListener l : ls) {
            l.actionPerformed(evt);
        }
    }
    
    public void addActionListener(ActionListener l) {
        _listeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        _listeners.remove(ActionListener.class, l);
    }
    
    private AbstractButton createButton(Object data) {
        ObjectButton button = new ObjectButton(data);
        button.addActionListener(_listener);
        return button;
    }
    
    public void setSelectedItem(Object obj) {
        // Stored even when no button holds obj, in which case the group keeps its earlier check.
        _selection = obj;
        if(obj == null) {
            _buttons.clearSelection();
        } else {            
            for(Enumeration elements = _buttons.getElements(); elements.hasMoreElements();) {
                ObjectButton b = (ObjectButton) elements.nextElement();
                // Matches by equals on each button's option; the first match is checked and the
                // group unchecks the others.
                if (b.getData().equals(obj)) {
                    b.setSelected(true);
                    return;
                }
            }
        }
    }
    
    public Object getSelectedItem() {
        // ButtonGroup.getSelection() is null before any button is checked, so the buttons
        // themselves are asked which one is selected.
        Object[] objects = null;
        // The last selected button found wins; a ButtonGroup allows at most one.
        for(Enumeration elements = _buttons.getElements(); elements.hasMoreElements();) {
            AbstractButton b = (AbstractButton) elements.nextElement();
            if (b.isSelected())
                objects = new Object[] { b };
        }
        if (objects == null || objects.length == 0) {
            return null;
        } else {
            return ((ObjectButton) objects[0]).getData();
        }
    }
    
    /**
     * Radio button labelled with its option's toString that keeps the option, so a checked button
     * maps back to it.
     */
    private static class ObjectButton extends JRadioButton {
        private Object _data;
        
        public ObjectButton(Object data) {
            super(data.toString());
            _data = data;
        }
        
        public Object getData() {
            return _data;
        }
        
        public void setData(Object data) {
            _data = data;
        }
    }
}
