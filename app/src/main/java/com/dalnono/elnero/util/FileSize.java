/*
 * Wraps a byte count so it prints in readable form and sorts by size.
 */
package com.dalnono.elnero.util;

public class FileSize implements Comparable<FileSize>
{
    long _size;

    public FileSize(long size)
    {
        _size = size;
    }

    @Override
    public String toString()
    {
        return StringUtilities.bytesToString(_size);
    }

    @Override
    public int compareTo(FileSize fs)
    {
        // A null argument compares as equal rather than throwing.
        if(fs == null)
            return 0;

        if(_size == fs._size)
            return 0;
        else
            return _size > fs._size ? 1 : -1;
    }
}
