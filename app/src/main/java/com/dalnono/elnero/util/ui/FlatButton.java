package com.dalnono.elnero.util.ui;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that paints only its icon: no border, no content area. The rollover icon is shown while
 * the mouse is over it.
 */
public class FlatButton extends JButton {

    public FlatButton(Icon icon, Icon rolloverIcon) {
        this(icon, rolloverIcon, new DefaultButtonModel());
    }

    public FlatButton(Icon icon, Icon rolloverIcon, ButtonModel model) {
        super(icon);
        // The model is set before rollover is configured, so the rollover state lives in the given
        // model.
        setModel(model);
        // With no rollover icon, the rollover setting stays at the default.
        if (rolloverIcon != null) {
            setRolloverIcon(rolloverIcon);
            setRolloverEnabled(true);
        }
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
    }
}
