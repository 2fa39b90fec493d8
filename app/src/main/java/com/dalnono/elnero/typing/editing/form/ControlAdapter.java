package com.dalnono.elnero.typing.editing.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;

/**
 * Binds an editing component of a form to a value: creates the component, moves values in and
 * out of it and shows errors on it.
 */
public interface ControlAdapter
{
    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /**
     * The per-component methods take the component as an argument, so the adapter itself holds no
     * component.
     */
    Component createComponent();

    void setValue(Component component, Object value);

    Object getValue(Component component);

    boolean isEmpty(Component component);

    void clearValue(Component component);

    void setError(Component component, String value);

    void setBackgroundColor(Component component, Color color);

    /**
     * The error colour and its on/off flag apply to the whole adapter, not to one component.
     */
    Color getErrorColor();

    void setErrorColor(Color errorColor);

    boolean useErrorColor();

    void setUseErrorColor(boolean useErrorColor);
}
