/*
 * Table cell editor whose editing component is a check box centered horizontally in the cell.
 */
package com.dalnono.elnero.util.ui.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public final class CenteredCheckBoxEditor extends DefaultCellEditor {
    public CenteredCheckBoxEditor() {
        super(new JCheckBox());
        ((JCheckBox) editorComponent).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
