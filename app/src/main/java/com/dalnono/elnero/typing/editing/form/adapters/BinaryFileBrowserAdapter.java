package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.BinaryFileBrowserPanel;
import com.dalnono.elnero.typing.editing.controls.FileBrowserPanel;
import com.dalnono.elnero.typing.types.BinaryFile;

/**
 * Edits a BinaryFile value: the chosen file is read into memory by the panel.
 */
class BinaryFileBrowserAdapter extends AbstractFileBrowserAdapter<BinaryFile>
{
    @Override
    protected FileBrowserPanel createControl()
    {
        return new BinaryFileBrowserPanel();
    }

    /**
     * The casts here and in get rely on createControl returning a BinaryFileBrowserPanel; any
     * other panel throws ClassCastException.
     */
    @Override
    protected void set(FileBrowserPanel component, BinaryFile value)
    {
        ((BinaryFileBrowserPanel) component).setValue(value);
    }

    @Override
    protected BinaryFile get(FileBrowserPanel component)
    {
        return ((BinaryFileBrowserPanel) component).getValue();
    }
}
