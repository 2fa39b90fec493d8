/*
 * Holds the settings of a file browser editor, which Simple XML reads from and writes to a
 * FileBrowserEditor element. Because the root is not strict, unknown attributes are ignored when
 * reading.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "FileBrowserEditor", strict = false)
class FileBrowserEditorStub extends EditorStub
{
    /**
     * Both selection flags default to true, so an element without these optional attributes allows
     * picking both files and directories.
     */
    @Attribute(name = "selectFile", required = false)
    private boolean _selectFile = true;
    @Attribute(name = "selectDirectory", required = false)
    private boolean _selectDirectory = true;
    /**
     * The filter pattern and its display label are optional and stay null when they are absent.
     */
    @Attribute(name = "filter", required = false)
    private String _fileNameFilter;
    @Attribute(name = "displayName", required = false)
    private String _filterDisplayName;

    public FileBrowserEditorStub()
    {
    }

    public boolean isSelectFile()
    {
        return _selectFile;
    }

    public void setSelectFile(boolean selectFile)
    {
        this._selectFile = selectFile;
    }

    public boolean isSelectDirectory()
    {
        return _selectDirectory;
    }

    public void setSelectDirectory(boolean selectDirectory)
    {
        this._selectDirectory = selectDirectory;
    }

    public String getFileNameFilter()
    {
        return _fileNameFilter;
    }

    public void setFileNameFilter(String fileNameFilter)
    {
        this._fileNameFilter = fileNameFilter;
    }

    public String getFilterDisplayName()
    {
        return _filterDisplayName;
    }

    public void setFilterDisplayName(String filterDisplayName)
    {
        this._filterDisplayName = filterDisplayName;
    }
}
