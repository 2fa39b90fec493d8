package com.dalnono.elnero.tx.inputs.global.ui;

import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSource;

/**
 * The transforms of the local repository, as one source; one instance, so equality is identity.
 */
public class LocalTransformsSource implements GlobalTransformInputSource {
    /**
     * The private constructor keeps this the only instance, so inherited identity equality is
     * enough.
     */
    private static final LocalTransformsSource INSTANCE = new LocalTransformsSource();

    private LocalTransformsSource() {
    }

    public static LocalTransformsSource getInstance() {
        return INSTANCE;
    }

    @Override
    public String getDisplayName() {
        return "Local Transforms";
    }
}
