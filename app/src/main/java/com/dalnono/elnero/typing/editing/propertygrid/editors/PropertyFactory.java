/*
 * Builds NetBeans Node.Property objects for display descriptors, picking the property kind from
 * the descriptor's declared type. createProperty tests boolean, Image, BinaryFile and File in that
 * order and otherwise falls back to a generic DisplayDescriptorProperty whose editor comes from
 * this instance's editor factory. Boolean and file-typed properties get extra options through
 * setValue: the true/false display strings, and the directory, file and extension-filter settings
 * of a file browser. One shared instance is resolved lazily through getDefault.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.EditorDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.typing.editors.BooleanFormat;
import com.dalnono.elnero.typing.editors.FileBrowserEditorDescriptor;
import com.dalnono.elnero.typing.types.BinaryFile;
import com.dalnono.elnero.util.FileExtensionFileFilter;

import java.awt.Image;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.util.Lookup;

public class PropertyFactory {
    private static PropertyFactory _default;
    /**
     * Created in the constructor and used only for the fallback branch of createProperty, so
     * special-cased types never reach it.
     */
    private DefaultPropertyEditorFactory _editorFactory;

    /**
     * A factory registered in the global Lookup, else a DefaultPropertyFactory.
     */
    public static synchronized PropertyFactory getDefault() {
        // The lookup runs only while no instance is cached, and the synchronized method keeps two
        // threads from each creating one.
        if (_default == null) {
            _default = Lookup.getDefault().lookup(PropertyFactory.class);
            if (_default == null) {
                _default = new DefaultPropertyFactory();
            }
        }
        return _default;
    }

    public PropertyFactory() {
        _editorFactory = new DefaultPropertyEditorFactory();
    }

    public Node.Property createProperty(DisplayDescriptor descriptor, DataSource dataSource) throws UnsupportedEditorException {
        Node.Property property;
        // boolean.class is a primitive class, so this matches only a primitive boolean type; a
        // descriptor typed as the Boolean wrapper goes to the generic branch.
        if(boolean.class.isAssignableFrom(descriptor.getType())) {
            property = createBooleanProperty(descriptor, dataSource);
        } else if(Image.class.isAssignableFrom(descriptor.getType())) {
            property = new ImageFileProperty(descriptor, dataSource);
        } else if(BinaryFile.class.isAssignableFrom(descriptor.getType())) {
            property = new BinaryFileProperty(descriptor, dataSource);
            this.updateFileBrowser(property, descriptor.getEditor());
        } else if(File.class.isAssignableFrom(descriptor.getType())) {
            property = new DisplayDescriptorProperty(descriptor, dataSource);
            this.updateFileBrowser(property, descriptor.getEditor());
        } else {
            DisplayDescriptorProperty displayDescriptorProperty = new DisplayDescriptorProperty(descriptor, dataSource);
            // Only this fallback branch sets an explicit PropertyEditor; the other branches rely
            // on their property class or its option values.
            PropertyEditor editor = _editorFactory.createEditor(descriptor, dataSource);
            displayDescriptorProperty.setPropertyEditor(editor);
            property = displayDescriptorProperty;
        }

        return property;
    }

    private Node.Property createBooleanProperty(DisplayDescriptor descriptor, DataSource dataSource) {
        DisplayDescriptorProperty prop = new DisplayDescriptorProperty(descriptor, dataSource);
        if(descriptor.getFormat() != null) {
            // The cast expects any non-null format on a boolean descriptor to be a BooleanFormat;
            // any other format class throws ClassCastException here.
            BooleanFormat bf = (BooleanFormat)descriptor.getFormat();
            // Order is true then false, so a format with true value "Yes" and false value "No"
            // stores {"Yes", "No"}.
            prop.setValue("stringValues", new String[]{bf.getTrueValue(), bf.getFalseValue()});

            try {
                // With a format present a missing value is set to false. Errors are swallowed so that
                // the property is still returned.
                if(prop.getValue() == null) {
                    prop.setValue(Boolean.valueOf(false));
                }
            } catch (InvocationTargetException e) {
                ;
            } catch (IllegalArgumentException e) {
                ;
            } catch (IllegalAccessException e) {
                ;
            }
        }

        return prop;
    }

    private void updateFileBrowser(Node.Property property, EditorDescriptor editorDescriptor) {
        if(editorDescriptor instanceof FileBrowserEditorDescriptor) {
            FileBrowserEditorDescriptor fbed = (FileBrowserEditorDescriptor)editorDescriptor;
            // Both flags are always written when the editor is a file browser, so the property
            // carries them even if both are false.
            property.setValue("directories", Boolean.valueOf(fbed.isSelectDirectories()));
            property.setValue("files", Boolean.valueOf(fbed.isSelectFiles()));
            // A null or empty extension array leaves the filter option unset rather than storing a
            // filter with no extensions.
            if(fbed.getExtensions() != null && fbed.getExtensions().length > 0) {
                property.setValue("filter", new FileExtensionFileFilter(fbed.getExtensions(), fbed.getFilterTitle()));
            }
        }

    }
}
