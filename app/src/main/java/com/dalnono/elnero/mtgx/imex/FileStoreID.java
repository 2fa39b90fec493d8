/*
 * Mutable holder for one attachment: its FileStore integer id, the subfolder it occupied in the
 * archive and its bare filename. FileStoreFileEntry builds one on read and uses the subfolder and
 * filename to place the entry on write.
 */
package com.dalnono.elnero.mtgx.imex;

public class FileStoreID {
    private String _filename;
    private String _subfolder;
    private int _id;
    
    public FileStoreID(int id, String subfolder, String filename) {
        _filename = filename;
        _subfolder = subfolder;
        _id = id;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String _filename) {
        this._filename = _filename;
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }
    
    public String getSubfolder() {
        return _subfolder;
    }

    public void setSubfolder(String subfolder) {
        this._subfolder = subfolder;
    }
}
