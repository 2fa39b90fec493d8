package com.dalnono.elnero.typing.types;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

/**
 * A file's name and content held in memory.
 */
public class BinaryFile
{
    private final String _filename;
    private final byte[] _data;

    public BinaryFile(String filename, byte[] data)
    {
        _filename = filename;
        // The array is kept as given and getData returns it, so changing its bytes changes this
        // object's equals and hashCode.
        _data = data;
    }

    /**
     * Reads the whole file.
     */
    public static BinaryFile create(File file) throws IOException
    {
        // Reads the whole file into one array, so a file larger than an array can hold fails.
        return new BinaryFile(file.getName(), Files.readAllBytes(file.toPath()));
    }

    public String getFilename()
    {
        return _filename;
    }

    public byte[] getData()
    {
        return _data;
    }

    /**
     * The extension with its dot, for example ".pdf"; null when the name has none.
     */
    public String getExtension()
    {
        // "report.tar.gz" gives ".gz", "README" gives null and ".profile" gives ".profile".
        int index = _filename == null ? -1 : _filename.lastIndexOf('.');
        return index < 0 ? null : _filename.substring(index);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof BinaryFile))
        {
            return false;
        }
        BinaryFile other = (BinaryFile) obj;
        // Equal when names and byte contents match, even for two different arrays.
        return Objects.equals(_filename, other._filename) && Arrays.equals(_data, other._data);
    }

    @Override
    public int hashCode()
    {
        return 31 * Objects.hashCode(_filename) + Arrays.hashCode(_data);
    }

    @Override
    public String toString()
    {
        return _filename;
    }
}
