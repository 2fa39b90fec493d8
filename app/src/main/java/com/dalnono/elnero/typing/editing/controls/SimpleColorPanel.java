package com.dalnono.elnero.typing.editing.controls;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * Form control for a colour: a colour button whose choice is the panel's "selectedColor"
 * property, fired as a property change of the panel.
 */
public class SimpleColorPanel extends JPanel {
    public static final String PROP_SELECTED_COLOR = SimpleColorButton.PROP_SELECTED_COLOR;
    private final SimpleColorButton _button = new SimpleColorButton();

    public SimpleColorPanel() {
        super(new BorderLayout());
        setOpaque(false);
        add(_button, BorderLayout.WEST);
        // The button's change is re-fired as the panel's own property, so listeners attach to the
        // panel; equal non-null old and new values fire nothing.
        _button.addColorListener(evt -> firePropertyChange(PROP_SELECTED_COLOR, evt.getOldValue(), evt.getNewValue()));
    }

    public Color getSelectedColor() {
        return _button.getSelectedColor();
    }

    public void setSelectedColor(Color color) {
        _button.setSelectedColor(color);
    }
}
