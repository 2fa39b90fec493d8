/*
 * Stand-in for com.bulenkov.darcula.ui.DarculaModFormattedTextFieldUI of a patched Darcula (the
 * served org.freeplane.bulenkov:darcula 2021.7 lacks it): the Darcula text field look for a
 * JFormattedTextField.
 */
package com.bulenkov.darcula.ui;

public class DarculaModFormattedTextFieldUI extends DarculaTextFieldUI {

    @Override
    protected String getPropertyPrefix() {
        return "FormattedTextField";
    }
}
