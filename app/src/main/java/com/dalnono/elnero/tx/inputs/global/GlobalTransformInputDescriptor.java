package com.dalnono.elnero.tx.inputs.global;

import com.dalnono.elnero.typing.DisplayDescriptor;

import java.util.Objects;

/**
 * One global input: the transform property that declares it. Equal properties (by name) are the
 * same input, whichever transform declares them.
 */
public class GlobalTransformInputDescriptor {
    private final DisplayDescriptor _input;

    public GlobalTransformInputDescriptor(DisplayDescriptor input) {
        _input = input;
    }

    public DisplayDescriptor getInput() {
        return _input;
    }

    @Override
    public int hashCode() {
        // Goes by the input alone, as equals does; a null input hashes to 0 and equals only
        // another null input.
        return Objects.hashCode(_input);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GlobalTransformInputDescriptor && Objects.equals(_input, ((GlobalTransformInputDescriptor) obj)._input);
    }
}
