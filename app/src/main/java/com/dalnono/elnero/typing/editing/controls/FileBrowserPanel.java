/*
 * A Swing panel of an optional icon, a path text field and a "..." button that opens a
 * JFileChooser. The File value comes in through setFile or the chooser and goes out through
 * getFile, which rebuilds it from the text whenever the text has been edited. The field's document
 * listener flags each edit and raises change events, while a chosen or entered path raises an
 * action event. Both kinds of listener share one lazily created EventListenerList, and the chooser
 * options are plain properties read each time browse opens the dialog.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class FileBrowserPanel extends JPanel
{
    private JTextField _textField;
    private JLabel _icon;
    private JButton _button;
    private String _defaultBrowseDir;
    private File _file;
    /**
     * Set by every document edit, including the text written by update, and cleared by getFile
     * once it has rebuilt _file from the text.
     */
    private boolean _textChanged = false;
    /**
     * Stays null until the first listener is added; both fire methods check for null, so firing
     * with no listeners does nothing.
     */
    private EventListenerList _listeners;
    private String _approveButtonText = "Ok";
    private String _approveButtonToolTipText = "";
    private String _dialogTitle = "Select File";
    private FileFilter _fileFilter = null;
    private boolean _selectFiles = true;
    private boolean _selectDirectories = true;
    
    public FileBrowserPanel()
    {
        super(new BorderLayout());
        
        _textField = new JTextField();

        _icon = new JLabel();

        _button = new JButton("...");
        _button.setMargin(new Insets(0, 0, 0, 0));
        _button.addActionListener(new ActionListener () 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                // A null result means the dialog was cancelled, so neither the value nor the
                // listeners are touched.
                File selected = browse(_button);
                if(selected != null)
                {
                    // setFile runs before the event, so listeners that call getFile see the new
                    // path.
                    setFile(selected);
                    fireActionPerformed();
                }
            }
        }); 

        add(_icon, BorderLayout.WEST);
        add(_textField, BorderLayout.CENTER);
        add(_button, BorderLayout.EAST);
        
        _textField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Enter takes the text as a path just as typed; an empty field gives new File("")
                // rather than null.
                setFile(new File(_textField.getText()));
                fireActionPerformed();
            }
        });
        
        // Each edit only flags the text and fires a change event; the File is not rebuilt until
        // getFile is called, so a half-typed path causes no file-system lookups.
        _textField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                _textChanged = true;
                fireChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                _textChanged = true;
                fireChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                _textChanged = true;
                fireChange();
            }
        });
    }

    protected JTextField getTextField()
    {
        return _textField;
    }
    
    public void setFile(File file)
    {
        _file = file;
        update();
    }
    
    public File getFile()
    {
        // update also raises this flag when it writes the text, so after setFile(f) with a
        // non-null f, the next call replaces _file with new File(f.getAbsolutePath()).
        if(_textChanged)
        {
            _file = new File(_textField.getText());
            if(getIconVisible())
                _icon.setIcon(getIcon(_file));
            _textChanged = false;
        }
        return _file;
    }
    
    private void update()
    {
        if (_file == null)
        {
            _textField.setText("");
            _icon.setIcon(null);
        }
        else
        {
            _textField.setText(_file.getAbsolutePath());
            if(getIconVisible())
                _icon.setIcon(getIcon(_file));
        }
    }
    
    private File browse(Component parent) 
    {
        // A non-empty text is preselected so the dialog opens at that file; only an empty field
        // falls back to _defaultBrowseDir, and only if that is non-empty.
        JFileChooser fileChooser = new JFileChooser();
            
        if (!StringUtilities.isNullOrEmpty(_textField.getText())) 
            fileChooser.setSelectedFile(new File(_textField.getText()));
        else if (!StringUtilities.isNullOrEmpty(_defaultBrowseDir))
            fileChooser.setCurrentDirectory(new File(_defaultBrowseDir));
        
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(getFileSelectionMode());

        fileChooser.setApproveButtonText(getApproveButtonText());
        fileChooser.setApproveButtonToolTipText(getApproveButtonToolTipText());
        fileChooser.setDialogTitle(getDialogTitle());
        fileChooser.setFileFilter(getFileFilter());

        // Returns the chosen file on approval and null on cancel or close.
        if (fileChooser.showDialog(parent, getDialogTitle()) == JFileChooser.APPROVE_OPTION) 
            return fileChooser.getSelectedFile();
        else 
            return null;
    }
    
    /**
     * Gives the system icon only for a file that exists, so a typed path that does not exist shows
     * no icon.
     */
    protected static Icon getIcon(File file)
    {
        if(file == null)
            return null;
        
        if (file.exists()) 
        {
            FileSystemView fsv = FileSystemView.getFileSystemView();
            return fsv.getSystemIcon(file);
        }
        else
        {
            return null;
        }
    }
    
    private EventListenerList listeners()
    {
        if(_listeners == null)
            _listeners = new EventListenerList();
        return _listeners;
    }
    
    public void addActionListener(ActionListener l)
    {
        listeners().add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l)
    {
        listeners().remove(ActionListener.class, l);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        listeners().add(ChangeListener.class, l);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        listeners().remove(ChangeListener.class, l);
    }
    
    protected void fireActionPerformed()
    {
        // A new event with id 0 and command "valueSelected" goes to each action listener, with
        // this panel as its source.
        ActionEvent e = new ActionEvent(this, 0, "valueSelected");
        
        if(_listeners != null)
        {
            ActionListener list[] = _listeners.getListeners(ActionListener.class);

            for (ActionListener l : list)
            {
                l.actionPerformed(e);
            }
        }
    }
    
    protected void fireChange()
    {
        if(_listeners != null)
        {
            ChangeListener list[] = _listeners.getListeners(ChangeListener.class);

            for (ChangeListener l : list)
            {
                // Each change listener gets its own ChangeEvent whose source is this panel.
                l.stateChanged(new ChangeEvent(this));
            }
        }
    }

    /**
     * The icon label's visibility also decides whether update and getFile look up system icons at
     * all.
     */
    public boolean getIconVisible()
    {
        return _icon.isVisible();
    }

    public void setIconVisible(boolean visible)
    {
        _icon.setVisible(visible);
    }

    public Icon getIcon()
    {
        return _icon.getIcon();
    }

    /**
     * Sets the label directly; a later update, or a getFile after edited text, overwrites it.
     */
    public void setIcon(Icon icon)
    {
        _icon.setIcon(icon);
    }

    public String getApproveButtonText()
    {
        return _approveButtonText;
    }

    public void setApproveButtonText(String approveButtonText)
    {
        _approveButtonText = approveButtonText;
    }

    public String getApproveButtonToolTipText()
    {
        return _approveButtonToolTipText;
    }

    public void setApproveButtonToolTipText(String approveButtonToolTipText)
    {
        _approveButtonToolTipText = approveButtonToolTipText;
    }

    public String getDialogTitle()
    {
        return _dialogTitle;
    }

    public void setDialogTitle(String dialogTitle)
    {
        _dialogTitle = dialogTitle;
    }

    public FileFilter getFileFilter()
    {
        return _fileFilter;
    }

    public void setFileFilter(FileFilter fileFilter)
    {
        _fileFilter = fileFilter;
    }

    public boolean isSelectFiles()
    {
        return _selectFiles;
    }

    public void setSelectFiles(boolean selectFiles)
    {
        _selectFiles = selectFiles;
    }

    public boolean isSelectDirectories()
    {
        return _selectDirectories;
    }

    public void setSelectDirectories(boolean selectDirectories)
    {
        _selectDirectories = selectDirectories;
    }
    
    /**
     * Maps the two flags to a chooser mode: both true gives FILES_AND_DIRECTORIES, files only
     * gives FILES_ONLY, and every other case, including both false, gives DIRECTORIES_ONLY.
     */
    private int getFileSelectionMode()
    {
        if(isSelectFiles() && isSelectDirectories())
            return JFileChooser.FILES_AND_DIRECTORIES;
        else if(isSelectFiles() && !isSelectDirectories())
            return JFileChooser.FILES_ONLY;
        else 
            return JFileChooser.DIRECTORIES_ONLY;
    }
}
