/*
 * Lays out a collection of Inputs into a new or a given JPanel, and exposes the display options it
 * applies: hidden fields, descriptions, required-field color and error color.
 */
package com.dalnono.elnero.typing.editing.form;

import java.awt.Color;
import java.util.Collection;

import javax.swing.JPanel;

interface InputPanelBuilder {
    JPanel build(
            Collection<Input> inputs);

    JPanel build(
            JPanel basePanel, 
            Collection<Input> inputs);

    boolean showHiddenFields();

    Color getRequiredFieldColor();

    boolean showDescriptions();

    boolean useRequiredFieldColor();

    Color getErrorColor();

    void setErrorColor(Color errorColor);

    boolean getUseErrorColor();
}
