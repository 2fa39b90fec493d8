/*
 * Saves and opens graph data objects, choosing for each save whether it goes to the cloud service
 * or to a local file, optionally as a password-encrypted zip. save() sends a modified graph by its
 * cloud-registry state: editable cloud graphs go to CloudSave, and read-only or version graphs ask
 * the user first. Local saves may run showSaveAsDialog, which returns a FileOptions, and then
 * movePrimaryFile, before saveImpl. saveImpl runs SaveWithProgress on the calling thread, and
 * onSaveDone clears the modified flag and cloud tracking. Password and file type live on the
 * GraphDataObject; the save paths write them there before saveImpl reads them back. open() refuses
 * a second copy of an open cloud graph and asks for a password when the file is an encrypted zip.
 */
package com.dalnono.elnero.ui.graph.data;

import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.cloud.CloudSave;
import com.dalnono.elnero.archive.mtz.GraphFileFilter;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.api.progress.ProgressRunnable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.UserCancelException;
import org.openide.util.Utilities;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Adds save, save-as and password-aware opening to the graph open support; implementing
 * SaveAsCapable lets the platform call saveAs().
 */
class GraphEditorSupport extends GraphOpenSupport implements SaveAsCapable {
    
    private static final Logger LOG = Logger.getLogger(GraphEditorSupport.class.getName());

    public GraphEditorSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    /**
     * Gives every open clone of the editor the same HTML title, and does nothing when no editor is
     * open.
     */
    public void updateHTMLTitle(final String title) {
        if (!allEditors.isEmpty()) {
            updateHTMLTitle(title, allEditors.getComponents());
        }
    }

     private void updateHTMLTitle(final String title, final Enumeration<CloneableTopComponent> editors) {

        // The title is set on the Swing event thread, and the enumeration is only walked there,
        // after this method has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                while (editors.hasMoreElements()) {
                    CloneableTopComponent tc = editors.nextElement();
                    tc.setHtmlDisplayName(title);
                }
            }
        });
    }

    /**
     * Every save path reads the graph ID from here, both for the cloud registry checks and for
     * SaveWithProgress, so an override changes which graph gets saved.
     */
    protected GraphID getSaveProxy() {
        return getGraphDataObject().getGraphID();
    }

    /**
     * Only a modified graph is saved. Cloud cases either save to the cloud and return, or set
     * continueSaveToDisk, which forces the Save As dialog.
     */
    public void save() throws IOException {
        GraphDataObject dataObj = getGraphDataObject();
        if(!dataObj.isModified())
            return;
        
        boolean continueSaveToDisk = false;
        GraphID elneroGraphID = getSaveProxy();
        CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
        // a way to set if Save should run in EDT or not
        boolean saveInEDT = "true".equals(System.getProperty("elnero.closeApp.setSaveInEDT", "false"));
        // An editable cloud graph is saved to the cloud only. For a read-only one the user may
        // choose Save As, and any other answer ends the save with nothing written.
        if (cloudGraphRegistry.isCloudGraph(elneroGraphID)) {
            if (cloudGraphRegistry.isEditable(elneroGraphID)) {
                CloudSave cloudSave = Lookup.getDefault().lookup(CloudSave.class);
                cloudSave.save(elneroGraphID, saveInEDT);
                return;
            }
            continueSaveToDisk = showSaveToDiskDialog(dataObj.getName());
            if(!continueSaveToDisk)
                return;
        } 
        else if (cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)) {
            
            // The answer has three states: TRUE writes to disk via Save As, FALSE saves to the
            // cloud, and null (Cancel or a closed dialog) saves nothing.
            Boolean saveToDisk = showSaveToDiskOrCloudDialog(dataObj.getName());
            if(!Boolean.TRUE.equals(saveToDisk)){
                if(Boolean.FALSE.equals(saveToDisk)){
                    CloudSave cloudSave = Lookup.getDefault().lookup(CloudSave.class);
                    cloudSave.save(elneroGraphID, saveInEDT);
                }
                return;
            }
            continueSaveToDisk = true;
        }
        // A primary file whose path is not absolute has no real location yet, so the user must
        // pick one just as for a read-only cloud graph.
        FileObject fo =  dataObj.getPrimaryFile();
        File file = new File(fo.getPath());
        boolean save = true;
        if(!file.isAbsolute() || continueSaveToDisk){
            FileOptions fileOptions = showSaveAsDialog(dataObj);
            // A null result means the dialog, the password prompt or the overwrite confirmation
            // was cancelled, and then nothing is saved.
            if(fileOptions != null){
                try {
                    WindowUtil.showWaitCursor();
                    // Password and type are stored on the data object before the move because
                    // saveImpl reads both back from it.
                    dataObj.setPassword(fileOptions.getPassword());
                    dataObj.setFileType(fileOptions.getGraphFileType());
                    movePrimaryFile(fileOptions);
                } finally{
                    WindowUtil.hideWaitCursor();
                }
            } else
                save = false;
        }
            
        if(save)
            saveImpl();
    }

    /**
     * Status text shown after a successful save, built from the primary file's name.
     */
    protected String savedMessage(DataObject dobj) {
        return "Saved " + dobj.getPrimaryFile().getName();
    }

    /**
     * Runs later on the Swing event thread. When the location, base name or type changes, the data
     * object itself moves to the new file, and a copy takes back the old name and type in the old
     * folder. The editor then points at the new file while the old file stays on disk.
     */
    @Override
    public void saveAs() {
        SwingUtilities.invokeLater(new Runnable() {
           @Override
           public void run() {
                GraphDataObject dataObj = getGraphDataObject();
                String oldName = dataObj.getName();
                FileObject oldParent = dataObj.getPrimaryFile().getParent();
                GraphFileType oldFileType = dataObj.getFileType();

                FileOptions fileOptions = showSaveAsDialog(dataObj);
                if (fileOptions != null) {
                    try {
                        WindowUtil.showWaitCursor();
                        // Strips only the last extension, so "graph.v2.xyz" gives the base name
                        // "graph.v2".
                        String newName = fileOptions.getFilename().replaceFirst("\\.[^.]+$", "");
                        GraphFileType newFileType = fileOptions.getGraphFileType();

                        // The new type is set before the comparison and the move. The comparison
                        // uses oldFileType, which was captured earlier.
                        dataObj.setFileType(newFileType);
                        // If folder, base name and type are all unchanged, the file is saved in
                        // place, possibly with a new password.
                        if (!fileOptions.getFolder().equals(oldParent) || !oldName.equals(newName) || !oldFileType.equals(newFileType)) {
                            movePrimaryFile(fileOptions);
                            waitABit();
                            // The copy is made before saveImpl rewrites the moved file, so the old
                            // location keeps the content as it was on disk. It arrives under the
                            // new name, so it is renamed back to oldName.
                            GraphDataObject copy = (GraphDataObject) dataObj.copy(DataFolder.findFolder(oldParent));
                            waitABit();
                            copy.setFileType(oldFileType);
                            copy.rename(oldName);
                        }

                        // Unlike save(), the password is applied after the move, just before
                        // writing.
                        dataObj.setPassword(fileOptions.getPassword());
                        saveImpl();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    } finally {
                        WindowUtil.hideWaitCursor();
                    }
                }
           }
        });
    }

    private void saveImpl() {
        boolean saveOutOfEDT = true;
        final GraphDataObject dataObj = getGraphDataObject();
        // The password and type are read once here. SaveWithProgress turns the password into zip
        // parameters at construction, so later changes on the data object do not affect this save.
        final SaveWithProgress swp = new SaveWithProgress(dataObj, dataObj.getPassword(), dataObj.getFileType());

        // disable SlownessDetector for this save process
        SlownessDetector.setEnabled(false);
        
        // The wait cursor and progress handle cover a save that runs on the calling thread, not in
        // a background task.
        WindowUtil.showWaitCursor();
        ProgressHandle handle = ProgressHandleFactory.createHandle("Saving graph");
        handle.start();
        // run returns null on cancel or failure. onSaveDone then does nothing, so the graph stays
        // modified and can be saved again.
        FileObject newFile = swp.run(handle);
        handle.finish();
        onSaveDone(dataObj, newFile);
        WindowUtil.hideWaitCursor();

        // renable SlownessDetector
        SlownessDetector.setEnabled(true);
    }

    /**
     * Runs only after a successful save, when newFile is not null. Once saved locally, a graph
     * stops being tracked as a read-only cloud graph or as a cloud version.
     */
    private void onSaveDone(GraphDataObject dataObj, FileObject newFile) {
        if(newFile != null){
            CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
            GraphID elneroGraphID = dataObj.getGraphID();
            // A read-only cloud graph written to disk becomes a plain local graph, so it is
            // dropped from the registry and from the recent cloud graphs list.
            if (cloudGraphRegistry.isCloudGraph(elneroGraphID) && !cloudGraphRegistry.isEditable(elneroGraphID)) {
                //saved locally, so stop tracking it as a cloud graph
                cloudGraphRegistry.removeCloudGraph(elneroGraphID);
                RecentCloudGraphs.getDefault().removeCloudGraph(elneroGraphID.toString());
            } else if (cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)) {
                //otherwise mark the version graph as saved locally
                cloudGraphRegistry.removeVersionOfCloudGraph(elneroGraphID);
            }

            // Clearing the flag makes the next save() return at once until the graph is edited
            // again.
            dataObj.setModified(false);
            StatusDisplayer.getDefault().setStatusText(savedMessage(dataObj));
        }
    }
    
    /**
     * Moves the data object to the chosen folder and renames it to the chosen base name. Any
     * existing target file is deleted first, because the dialog has already confirmed the
     * overwrite.
     */
    private void movePrimaryFile(FileOptions fileOptions) throws IOException {
        GraphDataObject dataObj = getGraphDataObject();
        File newFile = fileOptions.getFile();
        if (newFile.exists()) {
            FileUtil.toFileObject(newFile).delete();
        }

        // The 100 ms pauses separate the delete, move and rename steps on the file system.
        waitABit();

        String filename = fileOptions.getFilename();
        // The extension is stripped because renamePrimaryFile is given a base name; "notes.xyz"
        // becomes "notes".
        String name = filename.replaceFirst("\\.[^.]+$", "");
        dataObj.move(DataFolder.findFolder(fileOptions.getFolder()));
        
        waitABit();
        
        dataObj.renamePrimaryFile(name, false);
        
        // The new location is recorded in the recent files list as a file URL string.
        RecentFiles.getInstance().addFile(Utilities.toURI(fileOptions.getFile()).toURL().toString());
    }

    /**
     * Returns TRUE for Local Drive and FALSE for Cloud. Any other value, including the
     * closed-dialog value, gives null.
     */
    private Boolean showSaveToDiskOrCloudDialog(final String graphName) {

        final String diskOption = "Local Drive";
        final String cloudOption = "Cloud";
        final String cancelOption = "Cancel";
        NotifyDescriptor nd = new NotifyDescriptor("Graph \"" + graphName + "\" was opened as Read Only!\n" + "Do you want to save your changes to a graph on your Local Drive or as a new " +
                "graph to Cloud?", "Save to Local Drive or Cloud", NotifyDescriptor.YES_NO_CANCEL_OPTION,
                NotifyDescriptor.WARNING_MESSAGE, new Object[]{diskOption, cloudOption, cancelOption},
                diskOption);
        
        DialogDisplayer.getDefault().notify(nd);
        Object chosenOption = nd.getValue();
        // The value is compared with the option strings that were passed in, so the labels must
        // match those in the array above.
        if(chosenOption.equals(diskOption))
            return true;
        else if(chosenOption.equals(cloudOption))
            return false;
        else
            return null;
    }
    
    /**
     * Returns true only when "Save As" is chosen; Don't Save, Cancel and closing the dialog all
     * give false.
     */
    private boolean showSaveToDiskDialog(final String graphName){
        final String saveOption = "Save As";            
        final String dontSaveOption = "Don't Save";
        final String cancelOption = "Cancel";
        NotifyDescriptor nd = new NotifyDescriptor(
                "Graph \""+graphName+"\" was opened as Read Only!\n"+
                "Do you want to save your changes to a graph on your Local Drive?", 
                "Read Only Graph", 
                 NotifyDescriptor.YES_NO_CANCEL_OPTION, 
                 NotifyDescriptor.WARNING_MESSAGE, 
                 new Object[]{saveOption, dontSaveOption, cancelOption}, 
                 saveOption); 
        DialogDisplayer.getDefault().notify(nd);
        return nd.getValue().equals(saveOption);
    } 
    
    /**
     * Returns null when the user cancels at any step. With the accept-all filter turned off, the
     * chooser's current filter is always one of the two GraphFileFilters, which the cast below
     * relies on.
     */
    private FileOptions showSaveAsDialog(GraphDataObject oldDobj) {
        FileOptions options = null;
        String title = NbBundle.getMessage(GraphEditorSupport.class, "MSG_SaveTitle");
        FileChooserBuilder chooser = new FileChooserBuilder(GraphEditorSupport.class).setTitle(title);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.PANDORA));
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.GRAPHML));
        JFileChooser fileChooser = chooser.createFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The dialog is preset with the current primary file's name, with no folder path.
        fileChooser.setSelectedFile(new File(oldDobj.getPrimaryFile().getName()));
        
        JCheckBox embedCheckBox = new JCheckBox();
        // The checkbox starts from the global image-embedding setting. Approving the dialog writes
        // the box state back to that global setting, even if a later step then cancels.
        embedCheckBox.setSelected(ImageCacheSerializer.isEnabled());
        
        JCheckBox encryptCheckBox = new JCheckBox();
        encryptCheckBox.setSelected(false);
        
        FileChooserUtil.addAdditionalFieldsToChooser(fileChooser, 
                new String[]{"Embed web images:", "Encrypt (AES-128):"}, 
                new JComponent[]{embedCheckBox, encryptCheckBox}
        );

        Frame mainWindow = WindowManager.getDefault().getMainWindow();
        if (fileChooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) {
            String password = null;
            ImageCacheSerializer.setEnabled(embedCheckBox.isSelected());
            if(encryptCheckBox.isSelected()) {
                // A null password means the prompt was cancelled, and the whole Save As is then
                // abandoned.
                password = PasswordUtil.getPasswordInput(true);
                if(password == null) {
                    return null;
                }
            }

            GraphFileFilter selectedFilter = (GraphFileFilter) fileChooser.getFileFilter();
            GraphFileType selectedType = selectedFilter.getType();

            // The extension comes from the selected filter, not from the name the user typed.
            String extension = selectedType.getExtension();
            File f = fileChooser.getSelectedFile();
            File parentFile = f.getParentFile();
            String filename = f.getName();
            FileObject folder = FileUtil.toFileObject(parentFile);

            // Last part of filename should be the extension (after a dot).
            // Otherwise add it.
            if(!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
                filename += ("." + extension);
            }

            File file = new File(parentFile, filename);
            // The overwrite check uses the final name with its extension added. Anything but OK
            // cancels the Save As.
            if (file.exists()) {
                String overwriteMessage = NbBundle.getMessage(GraphEditorSupport.class, "MSG_Overwrite", filename);
                Object userChose = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(overwriteMessage));
                if (!NotifyDescriptor.OK_OPTION.equals(userChose)) {
                    return null;
                }
            }
            options = new FileOptions(file, folder, filename, password, selectedType);
        }
        
        return options;
    }

    @Override
    protected boolean close(boolean ask) {
        return super.close(ask);
    }

    /**
     * Opens the editor unless the graph is an already open cloud graph or version, or an encrypted
     * file whose password prompt is cancelled.
     */
    @Override
    public void open() {
        boolean canOpen = true;
        
        GraphID graphID = getGraphDataObject().getGraphID();
        if (graphID != null) {
            try {
                // For an already open cloud graph or cloud version, the existing tab is brought to
                // the front instead of opening again. Other graphs that are already open fall
                // through to the normal open.
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)) {
                    
                    CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
                    if(cloudGraphRegistry.isCloudGraph(graphID) || cloudGraphRegistry.isVersionOfCloudGraph(graphID)){
                        canOpen = false;
                        String msg = "Cloud graph version already open: ";
                        TopComponent topComponent = GraphDataUtils.getTopComponent(graphID);
                        if (topComponent != null) {
                            topComponent.requestActive();
                            StatusDisplayer.getDefault().setStatusText(msg + graphID);
                        } else {
                            StatusDisplayer.getDefault().setStatusText(msg + graphID + ". Open tab not found");
                        }
                    }
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        // The file is probed only when no password is known yet, so one set by an earlier save or
        // open is reused.
        if(canOpen && getGraphDataObject().getPassword() == null){
            FileObject primaryFile = getGraphDataObject().getPrimaryFile();
            File file = FileUtil.toFile(primaryFile);
            if(file != null){
                try {
                    // zip4j opens the file as a zip archive. A ZipException means it is not
                    // readable as one, and it is then treated as unencrypted.
                    ZipFile zipFile = new ZipFile(file);
                    if(zipFile.isEncrypted()){
                        String password = PasswordUtil.promptForPassword(zipFile);
                        // Cancelling the password prompt leaves canOpen false, so the editor is
                        // not opened.
                        canOpen = password != null;
                        if(canOpen)
                            getGraphDataObject().setPassword(password);
                    }
                } catch (ZipException ex) {
                    // a plain file that is not a zip archive is not encrypted
                    LOG.log(Level.FINE, null, ex);
                }
                // The file type is taken from the file name on every probed open, whether or not
                // the file is encrypted.
                getGraphDataObject().setFileType(GraphFileType.forFile(file.getName()));
            }
        }
        if(canOpen){
            super.open();
        }
    }
    

    /**
     * Holds the confirmed choices from the Save As dialog. The file and filename already include
     * the extension, and the password is null when encryption was not chosen.
     */
    private static class FileOptions {
        private final File _file;
        private final FileObject _folder;
        private final String _filename;
        private final String _password;
        private final GraphFileType _type;

        public FileOptions(File file, FileObject folder, String filename, String password, GraphFileType type) {
            _file = file;
            _folder = folder;
            _filename = filename;
            _password = password;
            _type = type;
        }
        

        public File getFile() {
            return _file;
        }

        public FileObject getFolder() {
            return _folder;
        }

        public String getFilename() {
            return _filename;
        }

        public String getPassword() {
            return _password;
        }
        
        public GraphFileType getGraphFileType(){
            return _type;
        }

        @Override
        public String toString() {
            return "FileOptions{" + "file=" + _file + ", folder=" + _folder + ", filename=" + _filename + ", password=" + _password + ", type=" + _type + '}';
        }
    }
    
    /**
     * Pauses about 100 ms between file system operations. An interruption just ends the pause
     * early.
     */
    private void waitABit(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Writes the graph to its primary file, either as a plain stream or as a password-protected
     * zip. It can be cancelled from the progress UI through the shared flag.
     */
    private class SaveWithProgress implements ProgressRunnable<FileObject>, Cancellable {

        private final GraphDataObject _gdp;
        private String _filename;
        /**
         * This flag is passed into saveGraph and set by cancel(), which is how a running save
         * learns it should stop.
         */
        private final AtomicBoolean _cancelled = new AtomicBoolean(false);
        private ZipParameters _zipParams;
        private final GraphFileType _fileType;

        
        public SaveWithProgress(GraphDataObject gdp, String password, GraphFileType fileType) {
            _gdp = gdp;
            setPassword(password);
            _fileType = fileType;
        }
        
        private void setPassword(String password){
            // run() takes a null result here as meaning no encryption, and then writes a plain
            // stream.
            _zipParams = PasswordUtil.getZipParameters(password);
        }
        
        /**
         * Returns the primary file when saveGraph finishes normally. It returns null after a user
         * cancel or an I/O failure, and those cases are reported here rather than thrown.
         */
        @Override
        public FileObject run(ProgressHandle handle) {
            OutputStream os = null;
            FileObject newFile = null;
            try {
                final FileObject fo = _gdp.getPrimaryFile();
                _filename = fo.getName();
                LOG.log(Level.INFO, "Saving {0}", _filename);
                if(_zipParams == null){
                    // The plain-path stream is closed in the finally block on every outcome.
                    os = new BufferedOutputStream(fo.getOutputStream());
                    _gdp.saveGraph(getSaveProxy(), os, handle, _cancelled, _fileType);
                } else{
                    try {
                        File file = FileUtil.toFile(fo);
                        // The existing file is deleted so the zip is built from scratch rather
                        // than opened as the old archive.
                        if(file.exists()) //Start from a fresh file
                            file.delete();
                        
                        ZipFile zipFile = new ZipFile(file);
                        _gdp.saveGraph(getSaveProxy(), zipFile, _zipParams, handle, _cancelled, _fileType);
                    } catch (ZipException ex) {
                        // Wrapping the exception sends zip errors through the same failure dialog
                        // as other I/O errors.
                        throw new IOException(ex);
                    }
                }
                newFile = fo;
            } catch (UserCancelException ex) {
                StatusDisplayer.getDefault().setStatusText("Save cancelled");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                // The failure dialog names the file from _filename, which was set before the write
                // began.
                String msg = NbBundle.getMessage(GraphEditorSupport.class, "MSG_SaveFailed", _filename);
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, msg));
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
            return newFile;
        }

        /**
         * Asks the user to confirm. Only OK sets the shared flag and returns true; otherwise the
         * save keeps running.
         */
        public boolean cancel() {
            NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Are you sure you want to cancel?",
                    "Cancel", NotifyDescriptor.Confirmation.OK_CANCEL_OPTION, NotifyDescriptor.Confirmation.QUESTION_MESSAGE);
            if (NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(msg))) {
                _cancelled.set(true);
                return true;
            } else {
                return false;
            }
        }
    }
}
