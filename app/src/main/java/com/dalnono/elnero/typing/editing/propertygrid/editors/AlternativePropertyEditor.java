/*
 * One-method callback that receives the object a property editor hands over.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

public interface AlternativePropertyEditor {
    void setValue(Object o);
}
