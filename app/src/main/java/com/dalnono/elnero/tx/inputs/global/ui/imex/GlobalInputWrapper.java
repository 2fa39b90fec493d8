/*
 * Pairs a global transform input with the file name it is written under or was read from in an
 * archive. Entries use it to build their file name, and callers use it to get the input back.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;

public class GlobalInputWrapper {
    private final GlobalTransformInput _input;
    private final String _fileName;

    public GlobalInputWrapper(String fileName, GlobalTransformInput input) {
        _input = input;
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }

    public GlobalTransformInput getGlobalInput() {
        return _input;
    }
}
