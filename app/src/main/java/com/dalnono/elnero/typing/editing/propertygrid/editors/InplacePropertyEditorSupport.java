/*
 * Adds a custom in-place editor to the text-converting TypePropertyEditor. Attaching to a
 * PropertyEnv registers this object as the in-place editor factory, and the editor is created on
 * first request.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import java.text.Format;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

abstract class InplacePropertyEditorSupport extends TypePropertyEditor implements ExPropertyEditor, InplaceEditor.Factory {
    private InplaceEditor _editor = null;

    public InplacePropertyEditorSupport(Class clazz, Format format) {
        super(clazz, format);
    }
    
    protected abstract InplaceEditor createEditor();

    @Override
    public void attachEnv(PropertyEnv env) {
        //Makes the property sheet use getInplaceEditor()
        env.registerInplaceEditorFactory(this);
    }

    /**
     * createEditor runs at most once per instance; later calls return the same editor.
     */
    public InplaceEditor getInplaceEditor() {
        if(_editor == null) {
            _editor = createEditor();
        }
        
        return _editor;
    }
    
}
