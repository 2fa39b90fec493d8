package com.dalnono.elnero.typing.types;

/**
 * A file kept in the graph's file store, known by its index there.
 */
public class InternalFile
{
    public final int fileStoreIndex;

    public InternalFile(int fileStoreIndex)
    {
        this.fileStoreIndex = fileStoreIndex;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof InternalFile && ((InternalFile) obj).fileStoreIndex == fileStoreIndex;
    }

    @Override
    public int hashCode()
    {
        // The index is its own hash, which matches equals comparing only the index.
        return fileStoreIndex;
    }

    @Override
    public String toString()
    {
        return String.valueOf(fileStoreIndex);
    }
}
