package com.dalnono.elnero.archive.mtz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The archive's version properties, stored as a properties file at the archive root.
 */
public class MtzVersionEntry extends Entry<MtzVersion> {

    /**
     * Name of the archive-root entry that holds the version properties; reading and writing both
     * look it up under this name.
     */
    public static final String NAME = "version.properties";

    public MtzVersionEntry(MtzVersion version) {
        super(version, null, NAME);
    }

    /**
     * Creates the entry with no version data of its own; the version comes from read().
     */
    public MtzVersionEntry() {
        super(NAME);
    }

    @Override
    protected MtzVersion read(InputStream is) throws IOException {
        // A new, empty MtzVersion that is filled only from the stream, so keys absent from the
        // file stay absent.
        MtzVersion version = new MtzVersion();
        version.load(is);
        return version;
    }

    @Override
    protected void write(MtzVersion data, OutputStream os) throws IOException {
        data.store(os, null);
    }
}
