/*
 * Archive entry that stores one global transform input as an "input" file under the "Inputs"
 * folder, using GlobalTransformInputSerializer in both directions. The wrapper constructor
 * prepares an entry for writing, and the extension-only constructor is the one the factory uses
 * for reading.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.tx.inputs.global.serialize.GlobalTransformInputSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlobalInputEntry extends Entry<GlobalInputWrapper> {
    public static final String DefaultFolder = "Inputs";
    public static final String Type = "input";

    public GlobalInputEntry(GlobalInputWrapper input) {
        // The file name is the wrapper's name plus ".input", so "Colour" becomes "Colour.input";
        // the display name comes from the input's descriptor.
        super(input, DefaultFolder, input.getFileName() + "." + Type, input.getGlobalInput().getDescriptor().getDisplayName());
    }

    public GlobalInputEntry(String extension) {
        super(extension);
    }

    @Override
    protected GlobalInputWrapper read(InputStream stream) throws IOException {
        GlobalTransformInputSerializer serializer = new GlobalTransformInputSerializer();
        // The read input is wrapped again, with getTypeName() as its file name.
        return new GlobalInputWrapper(getTypeName(), serializer.read(stream));
    }

    @Override
    protected void write(GlobalInputWrapper input, OutputStream stream) throws IOException {
        GlobalTransformInputSerializer serializer = new GlobalTransformInputSerializer();
        serializer.write(input.getGlobalInput(), stream);
    }
}
