package com.velnoren.types;

import java.util.Arrays;

/**
 * Binary value stored as it is (for example an image's PNG bytes).
 */
public class Blob {
    private final byte[] _data;

    public Blob(byte[] data) {
        _data = data;
    }

    public byte[] get() {
        // The array itself, not a copy; changing it changes equals and hashCode of a Blob used as
        // a key.
        return _data;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Blob && Arrays.equals(_data, ((Blob) obj)._data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_data);
    }
}
