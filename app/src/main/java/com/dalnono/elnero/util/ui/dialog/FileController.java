/*
 * Wraps a JFileChooser with its buttons hidden as a wizard panel. The panel reads the starting
 * file or folder from the descriptor and writes the chosen file or files and folder back to it.
 * Any action event from the chooser triggers the descriptor's next click. storeSettings prefers
 * the name typed in the chooser, read through the UI class by reflection, over the chooser's
 * selection. For open dialogs it falls back to the last existing file it saw. For save dialogs it
 * appends an extension when the name has none of the known ones. Each non-null folder is also
 * saved in the preferences root under browseDir.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.dalnono.elnero.util.FileExtensionFileFilter;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public abstract class FileController extends ValidatingController<JFileChooser> implements WizardDescriptor.ValidatingPanel
{
    /**
     * Keys for the descriptor properties; BROWSE_DIR is also the key used in the preferences root.
     */
    public static final String SELECTED_FILE = "selectedFile";
    public static final String SELECTED_FILES = "selectedFiles";
    public static final String BROWSE_DIR = "browseDir";
    private final String _fileType;
    private String[] _fileExtensions;
    private final int _dialogType;
    /**
     * Last existing file, or non-empty file list, seen on an open dialog. It is used when neither
     * the typed name nor the selection resolves to an existing file.
     */
    private File _backupFile;
    private File[] _backupFiles;

    public FileController(int dialogType, String fileType, String[] fileExtensions)
    {
        setName("Select File");
        _dialogType = dialogType;
        _fileType = fileType;
        _fileExtensions = fileExtensions;
    }

    public void setFileExtensions(String[] fileExtensions)
    {
        _fileExtensions = fileExtensions;
    }

    /**
     * Always null, so this controller reports no error message of its own.
     */
    @Override
    protected String getFirstError(JFileChooser component)
    {
        return null;
    }

    @Override
    protected JFileChooser createComponent()
    {
        JFileChooser f = new JFileChooser();
        f.setName(getName());
        f.setDialogType(_dialogType);
        f.setControlButtonsAreShown(false);
        f.setMultiSelectionEnabled(false);
        
        // Save dialogs drop the accept-all filter, so the active filter is a typed one whose first
        // extension storeSettings can append.
        if(_dialogType == JFileChooser.SAVE_DIALOG)
            f.setAcceptAllFileFilterUsed(false);
        
        // A filter is installed only when both the extensions and the type description are given.
        if (_fileExtensions != null && _fileType != null)
        {
            f.setFileFilter(new FileExtensionFileFilter(_fileExtensions, _fileType));
        }
        // Fires for any chooser action, whatever its command, and moves the descriptor on as if
        // Next were clicked.
        f.addActionListener((ActionEvent evt) -> {
            getDescriptor().doNextClick();
        });
        return f;
    }

    @Override
    public void readSettings(WizardDescriptor settings)
    {
        // A stored file wins. The browse folder is used only when there is no file and the folder
        // string is non-empty.
        File selectedFile = (File) settings.getProperty(SELECTED_FILE);
        String browseDir = (String) settings.getProperty(BROWSE_DIR);
        if (selectedFile != null)
        {
            component().setSelectedFile(selectedFile);
        }
        else if (!StringUtilities.isNullOrEmpty(browseDir))
        {
            component().setCurrentDirectory(new File(browseDir));
        }
    }

    @Override
    public void storeSettings(WizardDescriptor settings)
    {
        File file = null;
        File[] files = null;
        JFileChooser component = component();
        // createComponent turns multi-selection off, so this is true only if it is enabled on the
        // chooser later.
        boolean isMultiFiles = component.isMultiSelectionEnabled();
        // Reflection failures are printed, and storing continues with whatever file or files were
        // read so far.
        try{
            file = getTypedFile(component);
            
            if(isMultiFiles){
                files = getTypedFiles(component);
            }
            
            // For open dialogs the candidates are tried in order: typed name, chooser selection,
            // then the backup, and each must exist. Save dialogs keep the typed name even when no
            // such file exists.
            if(_dialogType == JFileChooser.OPEN_DIALOG){
                if(file == null || !file.exists()){
                    file = component.getSelectedFile();
                    if(file == null || !file.exists()){
                        file = _backupFile;
                    }
                }
                if(file != null && file.exists()){
                    _backupFile = file;
                }
                
                if(isMultiFiles){
                    if(files == null || files.length == 0){
                        files = component.getSelectedFiles();
                        if(files == null || files.length == 0)
                            files = _backupFiles;
                    }
                    
                    if(files != null){
                        this._backupFiles = files;
                    }
                }
                
            }
        }catch(Exception ex){
            Exceptions.printStackTrace(ex);
        }
        
        String browseDir = null;
        if(!isMultiFiles){
            if (file != null)
            {
                //for save dialog, append an extension if the name has none of the known ones
                if(_dialogType == JFileChooser.SAVE_DIALOG && !file.isDirectory()){
                    
                    //check extension
                    boolean foundMatch = false;
                    // Example: with extensions {"csv", "txt"}, a typed "report" matches neither.
                    // If the active filter's first extension is "csv", the name becomes
                    // "report.csv". If the filter is of another type, _fileExtensions[0] is
                    // appended instead.
                    for(String extension : _fileExtensions){
                        if(file.getName().endsWith(getExtensionWithDot(extension))){
                            foundMatch = true;
                            break;
                        }
                    }
                    
                    if(!foundMatch){
                        //use the filter extension if possible
                        boolean extensionApplied = false;
                        // The active filter's first extension is tried first, so the saved name
                        // follows the filter the user picked.
                        FileFilter fileFilter = component.getFileFilter();
                        if(fileFilter instanceof FileExtensionFileFilter){
                            FileExtensionFileFilter filter = (FileExtensionFileFilter) fileFilter;
                            String[] extensions = filter.getExtensions();
                            if(extensions.length > 0){
                                file = new File(file.getPath() + getExtensionWithDot(extensions[0]));
                                extensionApplied = true;
                            }
                        }else if(fileFilter instanceof FileNameExtensionFilter){
                            FileNameExtensionFilter filter = (FileNameExtensionFilter) fileFilter;
                            String[] extensions = filter.getExtensions();
                            if(extensions.length > 0){
                                file = new File(file.getPath() + getExtensionWithDot(extensions[0]));
                                extensionApplied = true;
                            }
                        }
                        
                        if(!extensionApplied)
                            file = new File(file.getPath() + getExtensionWithDot(_fileExtensions[0]));
                    }
                }
                
                // A directory clears the file and becomes the browse folder. For a file such as
                // /data/out.csv, the folder stored is /data.
                if(file.isDirectory()){
                    browseDir = file.getAbsolutePath();
                    file = null;
                }else{
                    browseDir = file.getAbsoluteFile().getParent();
                }                
            }
        }else{
            // With several files, the folder is taken from the first file's parent.
            if(files != null && files.length > 0){
                browseDir = files[0].getAbsoluteFile().getParent();
            }
        }
        

        // All three keys are written on every call, so a missing value replaces an earlier one
        // with null.
        settings.putProperty(SELECTED_FILE, file);
        settings.putProperty(SELECTED_FILES, files);
        settings.putProperty(BROWSE_DIR, browseDir);
        
        // Only a non-null folder is saved, so the last remembered folder survives a call that
        // found none.
        if(browseDir != null)
            NbPreferences.root().put(BROWSE_DIR, browseDir);
    }
    
    /**
     * "csv" becomes ".csv"; ".csv" is returned unchanged.
     */
    private String getExtensionWithDot(String extension){
        if(!extension.startsWith("."))
            extension = "." + extension;
        return extension;
    }
    
    /**
     * Reads the file name typed in the chooser through the UI's getFileName method.
     * @param component
     * @return
     * @throws Exception 
     */
    private File getTypedFile(JFileChooser component) throws Exception{
        File file = null;
        // getMethod also finds the public method that the UI class inherits. Relative names
        // resolve against the chooser's current folder.
        Method getFileName = component.getUI().getClass().getMethod("getFileName");
        String fn = (String) getFileName.invoke(component.getUI());
        if(fn != null){
            file = new File(fn);
            if(!file.isAbsolute()){
                file = new File(component.getCurrentDirectory(), fn);
            }
        }        
        return file;
    }
    
    /**
     * Splits the typed text on double quotes, so "a.txt" "b.txt" yields a.txt and b.txt, and blank
     * pieces between the quotes are dropped. Relative names resolve against the current folder,
     * and files that do not exist are skipped. No text gives null; text with no existing files
     * gives an empty array.
     */
    private File[] getTypedFiles(JFileChooser component) throws Exception{
        File[] files = null;
        Method getFileName = component.getUI().getClass().getMethod("getFileName");
        String fn = (String) getFileName.invoke(component.getUI());
        if(fn != null){
            List<File> list = new ArrayList<>();

            String[] split = fn.split("\"");
            for(String fileSplit : split){
                if(!fileSplit.trim().isEmpty()){
                    File file = new File(fileSplit);
                    if(!file.isAbsolute()){
                        file = new File(component.getCurrentDirectory(), fileSplit);
                    }
                    if(file.exists()){
                        list.add(file);
                    }
                }
            }
            files = list.toArray(new File[list.size()]);            
        }        
        return files;
    }

    /**
     * Runs storeSettings first so the descriptor reflects the chooser's current state, then reads
     * the stored file back.
     */
    protected File getSelectedFile()
    {
        storeSettings(getDescriptor());
        return (File) getDescriptor().getProperty(FileController.SELECTED_FILE);
    }

    protected File[] getSelectedFiles()
    {
        storeSettings(getDescriptor());
        return (File[]) getDescriptor().getProperty(FileController.SELECTED_FILES);
    }

    /**
     * Prefers the multi-file list, otherwise wraps the single file. The result is never null and
     * is empty when neither is set.
     */
    protected File[] getOneOrMoreSelectedFiles()
    {
        File[] files = getSelectedFiles();
        if (files == null || files.length == 0)
        {
            File file = getSelectedFile();
            files = file != null ? new File[] { file } : new File[]{};
        }

        return files;
    }
}
