/*
 * Builds the NetBeans Node.Property that a property sheet row uses for one DisplayDescriptor over
 * a DataSource. createProperty branches first on the value's class, then on an option editor
 * descriptor. Otherwise it falls back to a DisplayDescriptorProperty whose editor comes from the
 * shared DefaultPropertyEditorFactory. Sheet behaviour is tuned through named attributes set with
 * setValue(String, Object), such as canEditAsText, stringValues and the file browser keys.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.EditorDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.typing.editing.propertygrid.PropertyDescriptorProperty;
import com.dalnono.elnero.typing.editors.BooleanFormat;
import com.dalnono.elnero.typing.editors.FileBrowserEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.BinaryFile;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.IPAddress;
import com.dalnono.elnero.typing.types.PhoneNumber;
import com.dalnono.elnero.util.FileExtensionFileFilter;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;

public class DefaultPropertyFactory extends PropertyFactory {
    /**
     * One factory instance, which holds no state of its own, is reused for every property created
     * here.
     */
    private final DefaultPropertyEditorFactory _editorFactory = new DefaultPropertyEditorFactory();

    protected DefaultPropertyFactory() {
    }
    
    @Override
    public Node.Property createProperty(DisplayDescriptor dd, DataSource data) throws UnsupportedEditorException {
        Node.Property property;
        // boolean.class matches only the primitive type, so Boolean-typed values fall through to
        // the later branches.
        if(boolean.class.isAssignableFrom(dd.getType())) {
            property = createBooleanProperty(dd, data);
        }
        else if(Image.class.isAssignableFrom(dd.getType())) {
            property = new ImageFileProperty(dd, data);
        }
        else if(BinaryFile.class.isAssignableFrom(dd.getType())) {
            property = new BinaryFileProperty(dd, data);
            updateFileBrowser(property, dd.getEditor());
        }
        else if(File.class.isAssignableFrom(dd.getType())) {
            property = new DisplayDescriptorProperty(dd, data);
            updateFileBrowser(property, dd.getEditor());
        }
        else if(IPAddress.class.isAssignableFrom(dd.getType())) {
            // IP addresses and phone numbers are presented to the sheet as plain String values.
            property = new PropertyDescriptorProperty(String.class, dd, data);
        }
        else if(PhoneNumber.class.isAssignableFrom(dd.getType())) {
            property = new PropertyDescriptorProperty(String.class, dd, data);
        }
        else if(Attachments.class.isAssignableFrom(dd.getType())) {
            DisplayDescriptorProperty ddp = new DisplayDescriptorProperty(dd, data);
            ddp.setPropertyEditor(new AttachmentsPropertyEditor(data));
            ddp.setValue("canEditAsText", Boolean.FALSE);
            property = ddp;
        }
        else if (dd.getEditor() instanceof OptionEditorDescriptor) {
            // Option descriptors are handled here, so the fallback branch below never passes one
            // to createEditor. There createEditor sees either no editor, a password editor, or an
            // unknown one that throws.
            property = new ComboBoxProperty(dd, data);
        }
        else {
            // DateRange values always report themselves as default and cannot be typed as text,
            // which leaves the custom editor as the only way to change them.
            final boolean isDateRange = DateRange.class.isAssignableFrom(dd.getType());
            
            final DisplayDescriptorProperty ddp = new DisplayDescriptorProperty(dd, data) {
                @Override
                public boolean isDefaultValue() {
                    boolean isDefault = super.isDefaultValue();
                    if(isDateRange) {
                        isDefault = true;
                    }
                    return isDefault;

                }
            };
            // createEditor may return null when no type-specific editor exists. Its
            // UnsupportedEditorException propagates out of createProperty.
            ddp.setPropertyEditor(_editorFactory.createEditor(dd, data));
            if(isDateRange) {
                ddp.setValue("canEditAsText", Boolean.FALSE);
            }
            property = ddp;
        }
        return property;
    }
    
    /**
     * This only acts when a format is present. The two-element stringValues array gives the
     * labels, true first, and a null value is replaced by false. Failures while reading or writing
     * the value are ignored, so the property is still returned.
     */
    private Node.Property createBooleanProperty(DisplayDescriptor dd, DataSource data) {
        DisplayDescriptorProperty property = new DisplayDescriptorProperty(dd, data);
        if(dd.getFormat() != null) {
            BooleanFormat format = (BooleanFormat) dd.getFormat();
            property.setValue("stringValues", new String[] {format.getTrueValue(), format.getFalseValue()});
            try {
                if(property.getValue() == null) {
                    property.setValue(false);
                }
            } catch (IllegalAccessException ex) {
            } catch (IllegalArgumentException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
        return property;
    }
            
    /**
     * Copies the file browser settings into property attributes: whether directories and whether
     * files may be picked. An extension filter is added only when at least one extension is
     * listed. Any other editor descriptor, including null, leaves the property unchanged.
     */
    private void updateFileBrowser(Node.Property property, EditorDescriptor editor) {
        if (editor instanceof FileBrowserEditorDescriptor) {
            FileBrowserEditorDescriptor fileEditor = (FileBrowserEditorDescriptor) editor;
            property.setValue("directories", fileEditor.isSelectDirectories());
            property.setValue("files", fileEditor.isSelectFiles());
            
            if (fileEditor.getExtensions() != null && fileEditor.getExtensions().length > 0) {
                property.setValue("filter", new FileExtensionFileFilter(fileEditor.getExtensions(), fileEditor.getFilterTitle()));
            }
        }   
    }
}
