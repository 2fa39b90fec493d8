/*
 * Editor settings for choosing files or folders: whether directories and files may be selected, a
 * filter title, and the accepted extensions. It only stores these values. Both flags start false,
 * and the extensions array is kept and returned as the same array, not a copy.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.EditorDescriptor;

public class FileBrowserEditorDescriptor extends EditorDescriptor
{
    private boolean _selectDirectories;
    private boolean _selectFiles;
    private String _filterTitle;
    private String[] _extensions;

    public boolean isSelectDirectories()
    {
        return _selectDirectories;
    }

    public void setSelectDirectories(boolean selectDirectories)
    {
        _selectDirectories = selectDirectories;
    }

    public boolean isSelectFiles()
    {
        return _selectFiles;
    }

    public void setSelectFiles(boolean selectFiles)
    {
        _selectFiles = selectFiles;
    }

    public String getFilterTitle()
    {
        return _filterTitle;
    }

    public void setFilterTitle(String filterTitle)
    {
        _filterTitle = filterTitle;
    }

    public String[] getExtensions()
    {
        return _extensions;
    }

    public void setExtensions(String[] extensions)
    {
        _extensions = extensions;
    }
}
