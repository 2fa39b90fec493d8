/*
 * Base adapter for FileBrowserPanel controls: subclasses supply the panel and the typed get and
 * set, while this class forwards the panel's events and applies the selection mode and extension
 * filter. The settings are plain fields copied into each panel when it is created, so they must be
 * set before create() is called.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.FileBrowserPanel;
import com.dalnono.elnero.util.FileExtensionFileFilter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractFileBrowserAdapter<TType> extends AbstractControlAdapter<FileBrowserPanel, TType>
{
    private boolean _selectDirectories;
    private boolean _selectFiles;
    private String _filterTitle;
    private String[] _extensions;
    
    /**
     * Hooks up event forwarding first and then applies settings through init, which subclasses may
     * override.
     */
    @Override
    public FileBrowserPanel create()
    {
        FileBrowserPanel control = createControl();

        // Panel action events go to action listeners unchanged.
        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireActionPerformed(e);
            }
        });
        // Panel state changes become change events from this adapter.
        control.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                fireChange();
            }
        });

        init(control);
                
        return control;
    }

    protected abstract FileBrowserPanel createControl();

    /**
     * Copies the current settings at this moment only, so later setter calls do not affect panels
     * that already exist.
     */
    protected void init(FileBrowserPanel control)
    {
        control.setSelectDirectories(_selectDirectories);
        control.setSelectFiles(_selectFiles);

        // A filter is always installed, even while the extensions and title are still null.
        control.setFileFilter(new FileExtensionFileFilter(_extensions, _filterTitle));
    }

    /**
     * Empty means the subclass's get returns null.
     */
    @Override
    protected boolean empty(FileBrowserPanel component)
    {
        return get(component) == null;
    }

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

    /**
     * Because this does nothing, error() never changes the panel's color, even when a validation
     * error is set.
     */
    @Override
    public void setBackground(FileBrowserPanel component, Color color) {
        // background is left unchanged by default
    }
}
