/*
 * A read-only file picker that turns a chosen file into a BinaryFile and shows its file name
 * beside the system icon for its type. When the inherited browse button fires an action event, the
 * listener added here reads the path back through getFile, builds the BinaryFile and displays it.
 * setValue shows a given BinaryFile instead, creating a throwaway temp file with the same
 * extension only to look up an icon. The BinaryFile is kept in _file, apart from the base panel's
 * File value.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.types.BinaryFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class BinaryFileBrowserPanel extends FileBrowserPanel
{
    private BinaryFile _file;
    
    public BinaryFileBrowserPanel()
    {
        // The field cannot be typed in, so only the browse button picks a file, and its text is
        // the short file name rather than a path.
        getTextField().setEditable(false);
        setSelectFiles(true);
        setSelectDirectories(false);
        setIconVisible(true);
        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // This runs after the base panel has stored the chosen file, so getFile still
                    // reads the absolute path before it is replaced by the short name. If
                    // BinaryFile.create throws, the display and the value stay as they were.
                    updateFile(getFile());
                }
                catch(IOException ioe)
                {
                }
            }
        });
    }

    private void updateFile(BinaryFile value)
    {
        if(value == null)
            updateFile(null, (Icon)null);
        else
        {
            // a temporary file with the same extension is used to look up the system icon
            File temp = null;
            // The temp file is deleted in finally even when the icon lookup throws; if it cannot
            // be created, temp stays null and the name is shown with a blank icon.
            try
            {
                try
                {
                    temp = File.createTempFile("temp", value.getExtension());
                }
                catch(IOException ioe)
                {
                }
                
                updateFile(value, temp);
            }
            finally
            {
                if(temp != null)
                    temp.delete();
            }
        }
    }
    
    /**
     * On the browse path the real file exists, so it serves directly for the icon lookup.
     */
    private void updateFile(File value) throws IOException
    {
        BinaryFile binFile = BinaryFile.create(value);
        updateFile(binFile, value);
    }
    
    private void updateFile(BinaryFile file, File temp)
    {
        Icon icon = null;
        if(temp != null)
        {
            FileSystemView fsv = FileSystemView.getFileSystemView();
            icon = fsv.getSystemIcon(temp);
        }
        updateFile(file, icon);
    }
    
    /**
     * Every display path ends here: a null value shows "(none)", and a missing icon becomes an
     * empty ImageIcon so the label never holds null.
     */
    private void updateFile(BinaryFile value, Icon icon)
    {
        _file = value;
        
        String text;
        if(value == null)
            text = "(none)";
        else
            text = value.getFilename();
        
        if(icon == null)
            icon = new ImageIcon();
        
        getTextField().setText(text);
        setIcon(icon);
    }
    
    /**
     * Shows the value without calling setFile and without firing an action event.
     */
    public void setValue(BinaryFile value)
    {
        _file = value;
        updateFile(value);
    }
    
    public BinaryFile getValue()
    {
        return _file;
    }
}
