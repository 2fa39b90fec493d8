/*
 * Text box variant that masks input by building a JPasswordField, and reads the value from its
 * password characters.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

class PasswordFieldAdapter extends TextBoxAdapter
{
    @Override
    protected JTextField createTextComponent()
    {
        return new JPasswordField();
    }
    
    @Override
    protected String get(JTextField component)
    {
        return new String(((JPasswordField)component).getPassword());
    }
}
