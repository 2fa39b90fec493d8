/*
 * Streams entries into a new archive file created by createRecoveryWriter. It writes every entry
 * it is given, in call order. Unlike the other writers, it does not de-duplicate names and does
 * not add a version entry itself.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ElneroRecoveryWriter implements ElneroWriter {
    private final ElneroArchiveOutputStream stream;

    /**
     * Private, so instances come only from createRecoveryWriter, which owns the stream it creates.
     */
    private ElneroRecoveryWriter(ElneroArchiveOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public <T> void write(Entry<T> entry) throws IOException {
        // The entry is closed in finally, so a failed write still leaves the stream ready for the
        // next addEntry.
        try {
            stream.addEntry(entry);
            entry.write(entry.getData(), stream);
        } finally {
            stream.closeEntry();
        }
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Creates or truncates recoveredFile at once. The returned writer owns the file stream and
     * releases it in close.
     */
    public static ElneroRecoveryWriter createRecoveryWriter(File recoveredFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(recoveredFile);
        ElneroArchiveOutputStream maos = new ElneroArchiveOutputStream(fos);
        return new ElneroRecoveryWriter(maos);
    }
}
