/*
 * Converts editor descriptors to their XML stubs and back, choosing the branch by runtime subtype
 * in both directions. Reading needs the field's TypeDescriptor, whose component type gives the
 * type of the option values, and the parent DisplayDescriptor, whose format the option editor
 * reuses. Writing needs only the descriptor. Option items are carried as a name plus text; values
 * are converted through TypeRegistry on read and through Converter on write.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.EditorDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.editors.FileBrowserEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.typing.editors.PasswordEditorDescriptor;
import com.dalnono.elnero.util.StringUtilities;

class EditorTranslator {
    public EditorDescriptor translate(TypeDescriptor type, EditorStub editor, DisplayDescriptor parent) throws UnresolvedReferenceException {
        // A null stub means the field had no editor element.
        if (editor == null) {
            return null;
        }

        if (editor instanceof OptionEditorStub) {
            return translate(type, (OptionEditorStub) editor, parent);
        }

        if (editor instanceof PasswordEditorStub) {
            return translate((PasswordEditorStub) editor);
        }

        if (editor instanceof FileBrowserEditorStub) {
            return translate((FileBrowserEditorStub) editor);
        }

        // Only option, password and file-browser stubs are handled; any other EditorStub subtype
        // reaches this throw.
        throw new UnresolvedReferenceException("Cannot resolve editor type: " + editor);
    }

    private OptionEditorDescriptor translate(TypeDescriptor type, OptionEditorStub stub, DisplayDescriptor parent) {
        // The component type, not the field type itself, sets the type of both the option
        // descriptor and each item's value.
        Class componentType = type.getComponentType();
        OptionEditorDescriptor descriptor = new OptionEditorDescriptor(componentType, parent.getFormat());
        descriptor.setUserSpecified(stub.isUserSpecified());
        if (stub.getOptionItems() != null) {
            for (OptionItemStub itemStub : stub.getOptionItems()) {
                String name = itemStub.getName();
                String valueString = itemStub.getText();
                
                Object value;
                // Empty text means no value unless the options are Strings, where it is converted
                // like any other text; for example, a non-String option with text "" gets null,
                // the same "" that a null value is written as.
                if(StringUtilities.isNullOrEmpty(valueString) && !String.class.equals(componentType))
                    value = null;
                else{
                    TypeDescriptor componentDescriptor = TypeRegistry.getDefault().getType(componentType);
                    value = componentDescriptor.convert(valueString);
                }
                
                descriptor.getItems().add(name, value);
            }
        }
        return descriptor;
    }

    public EditorStub translate(EditorDescriptor descriptor) {
        if (descriptor instanceof OptionEditorDescriptor) {
            return translate((OptionEditorDescriptor) descriptor);
        }

        if (descriptor instanceof FileBrowserEditorDescriptor) {
            return translate((FileBrowserEditorDescriptor) descriptor);
        }

        if (descriptor instanceof PasswordEditorDescriptor) {
            return translate((PasswordEditorDescriptor) descriptor);
        }

        // Any other descriptor subtype, or null, gives null, so the field is written without an
        // editor element.
        return null;
    }

    private OptionEditorStub translate(OptionEditorDescriptor descriptor) {
        OptionEditorStub stub = new OptionEditorStub();
        stub.setUserSpecified(descriptor.isUserSpecified());
        if (descriptor.getItems() != null) {
            for (OptionItemCollection.OptionItem item : descriptor.getItems()) {
                String name = item.getName();
                Object value = item.getValue();
                String valueString;
                // A null value is written as empty text, which the reading side turns back into
                // null for non-String options.
                if(value == null)
                    valueString = "";
                else
                    valueString = Converter.convertTo(value, descriptor.getItems().getType());
                OptionItemStub itemStub = new OptionItemStub();
                itemStub.setName(name);
                itemStub.setText(valueString);
                stub.getOptionItems().add(itemStub);
            }
        }
        return stub;
    }

    private PasswordEditorDescriptor translate(PasswordEditorStub stub) {
        // Password editors carry no settings, so a fresh instance stands for the element in either
        // direction.
        return new PasswordEditorDescriptor();
    }

    private PasswordEditorStub translate(PasswordEditorDescriptor descriptor) {
        return new PasswordEditorStub();
    }

    private FileBrowserEditorDescriptor translate(FileBrowserEditorStub stub) {
        FileBrowserEditorDescriptor descriptor = new FileBrowserEditorDescriptor();
        // Converter splits the filter string back into an extension array, reversing the write
        // side.
        descriptor.setExtensions((String[]) Converter.convertFrom(stub.getFileNameFilter(), String[].class));
        descriptor.setFilterTitle(stub.getFilterDisplayName());
        descriptor.setSelectDirectories(stub.isSelectDirectory());
        descriptor.setSelectFiles(stub.isSelectFile());
        return descriptor;
    }

    private FileBrowserEditorStub translate(FileBrowserEditorDescriptor descriptor) {
        FileBrowserEditorStub stub = new FileBrowserEditorStub();
        // A null or empty extension array writes no filter and leaves the stub's filter unset.
        if (descriptor.getExtensions() != null && descriptor.getExtensions().length > 0) {
            stub.setFileNameFilter(Converter.convertTo(descriptor.getExtensions(), String[].class));
        }
        stub.setFilterDisplayName(descriptor.getFilterTitle());
        stub.setSelectDirectory(descriptor.isSelectDirectories());
        stub.setSelectFile(descriptor.isSelectFiles());
        return stub;
    }
}
