/*
 * A panel of two stacked radio buttons in one ButtonGroup that records which choice is picked and
 * relays the click to its own action listeners. Each radio's listener stores the choice in
 * _option1 and then fires the event. The _updating flag makes those listeners skip while the panel
 * changes selection itself, during init and addNotify, and blocks nested handling while an event
 * is being dispatched. The visual selection is applied from _option1 only when the panel is added
 * to a displayable hierarchy.
 */
package com.dalnono.elnero.util.ui.components;

import com.dalnono.elnero.util.StringUtilities;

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

public class BinaryOptionRadioButtons extends JPanel {
    // Layout
    private final GridBagLayout _gridBagLayout = new GridBagLayout();

    // UI items
    private final ButtonGroup _buttonGroup = new ButtonGroup();
    /**
     * Placeholder labels; init replaces them with the caller's text.
     */
    private final JRadioButton _option1Radio = new JRadioButton("Option1");
    private final JRadioButton _option2Radio = new JRadioButton("Option2");

    // Layout Constraints
    private GridBagConstraints _gbc;

    // Actual state of component
    private boolean _option1;

    // Flag to stop recursive updates
    private final AtomicBoolean _updating = new AtomicBoolean(false);

    // Support for the action listener
    private EventListenerList _listeners;

    private BinaryOptionRadioButtons() {
    }

    public BinaryOptionRadioButtons(boolean option1, String option1Text, String option2Text) {
        this(option1, option1Text, option2Text, null, null);
    }
    
    /**
     * A null or empty tooltip text leaves that radio without a tooltip.
     */
    public BinaryOptionRadioButtons(boolean option1, String option1Text, String option2Text, String option1TooltipText, String option2TooltipText) {
        init(option1, option1Text, option2Text, option1TooltipText, option2TooltipText);
    }

    private void init(boolean option1, String option1Text, String option2Text, String option1TooltipText, String option2TooltipText) {
        // The flag is held for the whole setup so nothing done here reaches the radio listeners'
        // bodies; it is released at the end.
        _updating.set(true);
        _option1Radio.setText(option1Text);
        if (!StringUtilities.isNullOrEmpty(option1TooltipText))
            _option1Radio.setToolTipText(option1TooltipText);
        _option2Radio.setText(option2Text);
        if (!StringUtilities.isNullOrEmpty(option2TooltipText))
            _option2Radio.setToolTipText(option2TooltipText);
        _option1 = option1;

        setLayout(_gridBagLayout);

        // _option1Radio
        _buttonGroup.add(_option1Radio);
        _option1Radio.addActionListener(evt -> {
            // compareAndSet lets one event through at a time: if a listener of this panel clicks a
            // radio again during fireActionEvent, that nested event is dropped. The event passed
            // on is the radio's own, so its source is the JRadioButton, not this panel.
            if (_updating.compareAndSet(false, true)) {
                BinaryOptionRadioButtons.this.setOption1(true);
                BinaryOptionRadioButtons.this.fireActionEvent(evt);
                _updating.set(false);
            }
        });

        // Column 0, row 0, full horizontal weight and fill, and 10 pixels of extra internal width;
        // the second radio uses row 1 to sit directly below.
        _gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);

        add(_option1Radio, _gbc);

        // _option2Radio
        _buttonGroup.add(_option2Radio);
        _option2Radio.addActionListener(evt -> {
            if (_updating.compareAndSet(false, true)) {
                BinaryOptionRadioButtons.this.setOption1(false);
                BinaryOptionRadioButtons.this.fireActionEvent(evt);
                _updating.set(false);
            }
        });

        _gbc = new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 10, 0);

        add(_option2Radio, _gbc);
        
        _updating.set(false);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        _updating.set(true);
        // Selection is pushed to the group here rather than in init, each time the panel is added;
        // with _updating set, the radio listeners skip if they are reached.
        this._buttonGroup.setSelected(this._option1 ? this._option1Radio.getModel() : this._option2Radio.getModel(), true);
        _updating.set(false);
    }

    /**
     * Only the radio listeners change the choice; there is no public setter.
     */
    private void setOption1(boolean option1) {
        this._option1 = option1;
    }

    public boolean isOption1() {
        return this._option1;
    }

    /**
     * The list is created on the first registration; removing a listener before any add does
     * nothing.
     */
    public void addActionListener(ActionListener listener) {
        if (this._listeners == null) {
            this._listeners = new EventListenerList();
        }

        this._listeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        if (this._listeners != null) {
            this._listeners.remove(ActionListener.class, listener);
        }

    }

    protected void fireActionEvent(ActionEvent evt) {
        if (this._listeners != null) {
            // getListeners returns a fresh array, so listeners added or removed during dispatch
            // don't affect this round.
            ActionListener[] actionListeners = this._listeners.getListeners(ActionListener.class);
            ActionListener[] actionListenerArray = actionListeners;
            int actionListenersLength = actionListeners.length;

            for(int i = 0; i < actionListenersLength; ++i) {
                ActionListener listener = actionListenerArray[i];
                listener.actionPerformed(evt);
            }
        }
    }
}
