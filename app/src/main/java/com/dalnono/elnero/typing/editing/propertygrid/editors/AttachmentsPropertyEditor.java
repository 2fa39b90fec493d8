/*
 * Property-sheet editor for an attachment collection. It either hands its source object to an
 * AlternativePropertyEditor found through the global Lookup, or shows an AttachmentsEditorPanel
 * bound to that source and built on first use. Panel edits reach the property only when the sheet
 * changes the environment state: the vetoable listener copies the panel's attachments into the
 * value, fires a change and then applies the panel's new entity image. setValue pushes every value
 * into the panel, building the panel if needed.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.editing.controls.AttachmentsEditorPanel;
import com.dalnono.elnero.typing.types.Attachments;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditorSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.util.Lookup;

/**
 * Edits the Attachments of a ElneroPart source. The cell shows only a file count, and text input
 * is ignored.
 */
public class AttachmentsPropertyEditor extends PropertyEditorSupport implements ExPropertyEditor
{
    private final AlternativePropertyEditor ape;
    private PropertyEnv _env;
    private AttachmentsEditorPanel _editor;

    public AttachmentsPropertyEditor(Object instance)
    {
        super(instance);
        // Looked up once per editor. A null result selects the built-in panel in getCustomEditor.
        this.ape = Lookup.getDefault().lookup(AlternativePropertyEditor.class);
    }
    
    @Override
    public void attachEnv(PropertyEnv env)
    {
        _env = env;
        // Requesting validation routes the sheet's commit through the vetoable listener registered
        // below.
        _env.setState(PropertyEnv.STATE_NEEDS_VALIDATION);
        _env.addVetoableChangeListener(new VetoableChangeListener()
        {
            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
            {
                if(PropertyEnv.PROP_STATE.equals(evt.getPropertyName()))
                {
                    // setValueInternal skips the write-back into the panel that this class's
                    // setValue would do, since the attachments were just read from that panel.
                    Attachments newAtts = getEditor().getAttachments();
                    setValueInternal(newAtts);
                    firePropertyChange();
                    getEditor().applyNewEntityImageAttachment();
                }
            }
        });

    }

    @Override
    public Component getCustomEditor()
    {
        if (ape != null) {
            // When an alternative editor is registered, it receives the source object and no Swing
            // component is returned.
            ape.setValue(getSource());
            return null;
        } else {
            return getEditor();
        }
    }
    
    private AttachmentsEditorPanel getEditor()
    {
        if(_editor == null)
        {
            // The source must be a ElneroPart, or this cast fails.
            _editor = new AttachmentsEditorPanel((ElneroPart)getSource(), true, null);
        }
        return _editor;
    }
    
    @Override
    public boolean supportsCustomEditor()
    {
        return true;
    }
    
    @Override
    public String getAsText()
    {
        Object v = getValue();
        int count = 0;
        // A null value counts as zero, so the cell reads "0 files".
        if(v != null)
            count = ((Attachments)getValue()).size();
        
        return count + " files";
    }
    
    @Override
    public void setAsText(String text) throws IllegalArgumentException
    {
    }

    @Override
    public void setValue(Object value)
    {
        super.setValue(value);
        // The stored value stays null, while the panel receives an empty collection instead.
        if(value == null)
            value = new Attachments();
        // This builds the panel on first use, so setValue also requires the source to be an
        // ElneroPart.
        getEditor().setAttachments((Attachments)value);
    }
    
    protected void setValueInternal(Attachments atts){
        super.setValue(atts);
    }
}
