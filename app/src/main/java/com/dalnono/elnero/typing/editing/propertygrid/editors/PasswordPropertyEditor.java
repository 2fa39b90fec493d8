/*
 * Edits a String property as a password. The sheet row paints one dot per character instead of the
 * text, and editing uses a JPasswordField in-place editor that is created once and reused.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JPasswordField;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

class PasswordPropertyEditor extends PropertyEditorSupport implements ExPropertyEditor, InplaceEditor.Factory {
    public PasswordPropertyEditor() {
    }

    @Override
    public String getAsText() {
       return (String) getValue();
    }

    @Override
    public void setAsText(String text) {
       setValue(text);
    }

    @Override
    public boolean isPaintable() {
       return true;
    }

    /**
     * Each character draws a 9-pixel circle, stepping 11 pixels right, centred vertically. For a
     * box 17 pixels high at y 0, the circles sit at y 4, and three characters place them at x 1,
     * 12 and 23 past box.x. A null value paints nothing.
     */
    @Override
    public void paintValue(Graphics g, Rectangle box) {
        g.setColor(Color.black);
        String password = getAsText();
        if (password != null) {
            int passwordCharOffset = 9;
            int x = box.x + 1;
            int y = box.y + ((box.height - passwordCharOffset)/2);
            for (int i = 0; i < password.length(); i++) {
                g.fillOval(x, y, passwordCharOffset, passwordCharOffset);
                x = x + passwordCharOffset + 2;
            }
        }
    }

    public void attachEnv(PropertyEnv env) {
        env.registerInplaceEditorFactory(this);
   }

    private InplaceEditor ed = null;
    public InplaceEditor getInplaceEditor() {
        if (ed == null) {
            ed = new TextBoxInplaceEditor();
        }
        return ed;
    }

    /**
     * Wraps a JPasswordField; its text is read back through getPassword as a new String.
     */
    private static class TextBoxInplaceEditor extends InplacePropertyEditor<JPasswordField> {
        public TextBoxInplaceEditor() {
            super(new JPasswordField());
            getEditorControl().setSelectionColor(Color.lightGray);
        }
        
        public Object getValue() {
            return new String(getEditorControl().getPassword());
        }

        public void setValue(Object object) {
            getEditorControl().setText((String) object);
        }

        /**
         * A null value leaves whatever text the field already holds.
         */
        @Override
        protected void reset(Object value) {
            if(value != null) {
                getEditorControl().setText((String) value);
            }
        }
    }
}
