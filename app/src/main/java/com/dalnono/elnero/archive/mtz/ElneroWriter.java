/*
 * Sink that archive, backup-folder and recovery writers share: write entries, then close.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.IOException;

public interface ElneroWriter  {
    <T> void write(Entry<T> entry) throws IOException;
    void close() throws IOException;
}
