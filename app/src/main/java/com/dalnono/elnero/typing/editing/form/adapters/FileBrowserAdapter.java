package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.FileBrowserPanel;

import java.io.File;

/**
 * Edits a File value with a file browser panel; no file chosen is null.
 */
class FileBrowserAdapter extends AbstractFileBrowserAdapter<File>
{
    /**
     * The value is the File itself, not its content as in BinaryFileBrowserAdapter.
     */
    @Override
    protected FileBrowserPanel createControl()
    {
        return new FileBrowserPanel();
    }

    @Override
    protected void set(FileBrowserPanel component, File value)
    {
        component.setFile(value);
    }

    @Override
    protected File get(FileBrowserPanel component)
    {
        return component.getFile();
    }
}
