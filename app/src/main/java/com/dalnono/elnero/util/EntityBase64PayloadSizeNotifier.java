package com.dalnono.elnero.util;

import java.util.List;

/**
 * Implementations decide the size limit; the return value reports whether it was exceeded.
 */
public interface EntityBase64PayloadSizeNotifier {

    /**
     * Check to see if some property values exceed defined maximum size
     *
     * @param propertyValues Values to be set
     */
    boolean notifyLimitExceeded(List<String> propertyValues);
}
