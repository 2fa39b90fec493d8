/*
 * Exposes a BinaryFile held in a data source as a File-typed property. The sheet reads and writes
 * plain File objects, and each accepted File is converted to a BinaryFile and written straight to
 * the data source. The cell shows the file name, or "(none)", together with the system icon for
 * that kind of file; both are stored as the htmlDisplayValue and valueIcon attributes. For a
 * stored BinaryFile, the icon comes from an empty temporary file that only carries its extension
 * and is deleted afterwards.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.propertygrid.PropertyDescriptorProperty;
import com.dalnono.elnero.typing.types.BinaryFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

class BinaryFileProperty extends PropertyDescriptorProperty
{
    /**
     * The last File chosen in the sheet. It starts null, because the constructor loads only the
     * stored BinaryFile.
     */
    private File _lastFile;
    
    public BinaryFileProperty(DisplayDescriptor descriptor, DataSource data)
    {
        super(File.class, descriptor, data);
        // Text editing is turned off, so the value changes only by choosing a file.
        setValue("canEditAsText", false);
        BinaryFile value = (BinaryFile)getDataSource().getValue(descriptor);
        updateFile(value);
    }

    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException
    {
        return _lastFile;
    }

    @Override
    public void setValue(Object object) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
    {
        _lastFile = (File)object;
        // A directory is kept in _lastFile but is not converted, so the data source keeps its
        // previous file.
        if(_lastFile != null)
        {
            if(!_lastFile.isDirectory())
            {
                try
                {
                    updateFile(_lastFile);
                }
                catch(IOException ioe)
                {
                    // A file that fails to load surfaces as IllegalArgumentException, which is the
                    // unchecked type this signature declares.
                    throw new IllegalArgumentException(ioe);
                }
            }
        }
        else
            updateFile(null, (Icon)null);
    }

    private void updateFile(BinaryFile file)
    {
        if (file == null) {
            updateFile(null, (Icon) null);
        } else {
            File temp = null;
            try {
                try {
                    // The temp file exists only so the platform can pick an icon by extension. If
                    // it cannot be created, temp stays null and the cell gets a blank icon.
                    temp = File.createTempFile("temp", file.getExtension());
                } catch (IOException ex) {
                }
                updateFile(file, temp);
            } finally {
                // Runs even if updating throws, so the temp file is removed in every case.
                if (temp != null) {
                    temp.delete();
                }
            }
        }
    }

    private void updateFile(File file) throws IOException
    {
        updateFile(BinaryFile.create(file), file);            
    }

    private void updateFile(BinaryFile file, File originalFile)
    {
        Icon icon = null;
        if(originalFile != null)
            icon = FileSystemView.getFileSystemView().getSystemIcon(originalFile);
        updateFile(file, icon);
    }

    private void updateFile(BinaryFile file, Icon icon)
    {
        // Every path writes the data source first; a null file clears the stored value.
        getDataSource().setValue(getPropertyDescriptor(), file);
        String display;
        if(file == null)
            display = "(none)";
        else
            display = file.getFilename();

        if(icon == null)
            icon = new ImageIcon();
        setValue("htmlDisplayValue", display);
        setValue("valueIcon", icon);
    }
}
