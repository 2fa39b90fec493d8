/*
 * Converts between sheet text and values of one fixed class through FormattedConverter. An
 * optional Format can be swapped later with setFormat. Subclasses can report validity to the
 * property sheet through setValid once an env has been attached.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.FormattedConverter;

import java.beans.PropertyEditorSupport;
import java.text.Format;
import java.text.ParseException;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

class TypePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {
    private Class _class;
    private Format _format;
    private PropertyEnv _env;

    /**
     * The class is required, while the format may be null.
     */
    public TypePropertyEditor(Class clazz, Format format) {
        if(clazz == null)
            throw new IllegalArgumentException("Type cannot be null.");
        
        _class = clazz;
        _format = format;
    }
    
    public Class getType() {
        return _class;
    }

    @Override
    public String getAsText() {
        return FormattedConverter.convertTo(getValue(), _class, getFormat());
    }
    
    @Override
    public void setAsText(String text) {
        try {
            setValue(FormattedConverter.convertFrom(text, _class, getFormat()));
        } catch (ParseException ex) {
            // Wrapping the parse failure in IllegalArgumentException is how a PropertyEditor
            // rejects text it cannot accept.
            throw new IllegalArgumentException(ex);
        }
    }   
    
    public void attachEnv(PropertyEnv env) {
        this._env = env;
    }
    
    protected void setValid(boolean valid) {
        // Without an attached env, the validity call has no effect.
        if (_env != null)
            _env.setState(valid ? PropertyEnv.STATE_VALID : PropertyEnv.STATE_INVALID);
    }

    public Format getFormat() {
        return _format;
    }

    public void setFormat(Format format) {
        _format = format;
    }
}
