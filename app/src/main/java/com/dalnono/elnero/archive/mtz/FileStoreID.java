/*
 * Mutable holder for what identifies a stored file: the integer id assigned by FileStore, the
 * subfolder below "Files" it came from, and its file name. FileStoreFileEntry builds one when
 * reading and uses its subfolder and file name to form the entry name in its constructor.
 */
package com.dalnono.elnero.archive.mtz;

public class FileStoreID
{
    private String _filename;
    private String _subfolder;
    private int _id;

    public FileStoreID(int id, String subfolder, String filename)
    {
        _filename = filename;
        _subfolder = subfolder;
        _id = id;
    }

    public String getFilename()
    {
        return _filename;
    }

    public void setFilename(String filename)
    {
        _filename = filename;
    }

    public int getId()
    {
        return _id;
    }

    public void setId(int id)
    {
        _id = id;
    }
    
    public String getSubfolder()
    {
        return _subfolder;
    }

    public void setSubfolder(String subfolder)
    {
        _subfolder = subfolder;
    }
}
