/*
 * Saves and opens graph files, choosing between a cloud save, a Save As prompt and a local write.
 * save() sends editable cloud graphs to a CloudSave service found in the default lookup. It sends
 * read-only cloud graphs to saveAs() after a prompt, and local graphs to saveImpl(), first asking
 * for a location when the primary file has no absolute path. Both save paths gather the user's
 * choices through showSaveAsDialog() into a FileOptions holder. movePrimaryFile() then relocates
 * the data object, and SaveWithProgress writes it either as a plain stream or into a
 * password-protected zip. open() asks for a password when the file on disk is an encrypted zip,
 * then hands over to the superclass.
 */
package com.dalnono.elnero.ui.graph.data;

import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.cloud.CloudSave;
import com.dalnono.elnero.archive.mtz.GraphFileFilter;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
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
import org.openide.windows.WindowManager;

/**
 * Editor support whose save state (password, file type, modified flag) lives on the
 * GraphDataObject, so every save step reads and writes it there rather than keeping its own copy.
 */
class GraphEditorSupport extends GraphOpenSupport implements SaveAsCapable {
    private static final Logger LOG = Logger.getLogger(GraphEditorSupport.class.getName());

    public GraphEditorSupport(MultiDataObject.Entry entry) {
        super(entry);
    }

    /**
     * Does nothing when no editor is open; otherwise passes the open editor components to the
     * private overload.
     */
    public void updateHTMLTitle(final String title) {
        if (!allEditors.isEmpty()) {
            updateHTMLTitle(title, allEditors.getComponents());
        }
    }

    private void updateHTMLTitle(final String title, final Enumeration<CloneableTopComponent> editors) {
        //Update the title of all open editors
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
     * The graph ID passed to the cloud registry and to saveGraph; being protected, a subclass may
     * override which ID is saved.
     */
    protected GraphID getSaveProxy() {
        return this.getGraphDataObject().getGraphID();
    }

    public void save() throws IOException {
        GraphDataObject dataObj = this.getGraphDataObject();

        // An unmodified graph is not saved at all, so no dialog is shown either.
        if (!dataObj.isModified()) {
            return;
        }

        GraphID graphID = getSaveProxy();
        CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
        // Editable cloud graphs go straight to the cloud service; a read-only one can only be kept
        // by saving a local copy through saveAs(), which runs later on the event thread.
        if (cloudGraphRegistry.isCloudGraph(graphID)) {
            if (cloudGraphRegistry.isEditable(graphID)) {
                CloudSave cloudSave = Lookup.getDefault().lookup(CloudSave.class);
                cloudSave.save(graphID);
            } else {
                boolean saveToDisk = showSaveToDiskDialog(dataObj.getName());
                if (saveToDisk) {
                    saveAs();
                }
            }
        } else {
            FileObject fo = dataObj.getPrimaryFile();

            File file = new File(fo.getPath());
            boolean save = true;
            if (!file.isAbsolute()) {
                // the primary file is not on disk yet so ask the user where to save it
                FileOptions fileOptions = showSaveAsDialog(dataObj);
                if (fileOptions != null) {
                    try {
                        WindowUtil.showWaitCursor();
                        // Password and type are stored on the data object before the move because
                        // saveImpl() reads them from there, not from fileOptions.
                        dataObj.setPassword(fileOptions.getPassword());
                        dataObj.setFileType(fileOptions.getGraphFileType());

                        movePrimaryFile(fileOptions);
                    } finally {
                        WindowUtil.hideWaitCursor();
                    }
                } else {
                    // the user cancelled the file-chooser
                    // cancel the save operation
                    save = false;
                }
            }

            //save to a local file
            if (save) {
                // Skipped when the chooser or a prompt inside it was cancelled, leaving the graph
                // marked modified.
                this.saveImpl();
            }
        }
    }

    /**
     * Status bar text after a successful local save, e.g. "Saved mygraph" for a primary file named
     * mygraph.
     */
    protected String savedMessage(DataObject dobj) {
        return "Saved " + dobj.getPrimaryFile().getName();
    }

    @Override
    public void saveAs() {
        // The whole dialog-and-save sequence is queued on the event dispatch thread, so saveAs()
        // returns before anything is chosen or written.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GraphDataObject dataObj = GraphEditorSupport.this.getGraphDataObject();
                // Old name, folder and type are captured before the dialog so a change of location
                // can be detected and a copy left behind under the old name.
                String oldName = dataObj.getName();
                FileObject oldParent = dataObj.getPrimaryFile().getParent();
                GraphFileType oldFileType = dataObj.getFileType();

                FileOptions fileOptions = showSaveAsDialog(dataObj);
                if (fileOptions != null) {
                    try {
                        WindowUtil.showWaitCursor();

                        // Strips only the last extension: "graph.v2.pandora" becomes "graph.v2",
                        // and a name without a dot is unchanged.
                        String newName = fileOptions.getFilename().replaceFirst("\\.[^.]+$", "");
                        GraphFileType newFileType = fileOptions.getGraphFileType();
                        dataObj.setFileType(newFileType);
                        // The object moves only when folder, base name or type differs; choosing
                        // the same file just rewrites it in place.
                        if (!fileOptions.getFolder().equals(oldParent) || !oldName.equals(newName) || !oldFileType.equals(newFileType)) {
                            // move the graph to the new location and leave a copy at the old one
                            movePrimaryFile(fileOptions);

                            // Pauses 100 ms between the move and the copy, and again before the
                            // copy is renamed.
                            waitABit();
                            // The copy is made in the old folder after the move, so the original
                            // location still holds a graph, renamed below to the old name.
                            GraphDataObject copy = (GraphDataObject) dataObj.copy(DataFolder.findFolder(oldParent));
                            waitABit();

                            // set the fileType to the old state to make sure the save will properly rename the new file
                            copy.setFileType(oldFileType);
                            copy.rename(oldName);
                            
                        }
                        // Set after any move, so the chosen password, or null when encryption was
                        // not ticked, governs the file saveImpl() writes at the new location.
                        dataObj.setPassword(fileOptions.getPassword());

                        GraphEditorSupport.this.saveImpl();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    } finally {
                        WindowUtil.hideWaitCursor();
                    }
                }
            }
        });
    }

    
    /**
     * Runs the save synchronously on the calling thread with a progress handle, the slowness
     * detector off and the wait cursor shown, then hands the result to onSaveDone().
     */
    private void saveImpl() {
        boolean saveInEDT = true;

        GraphDataObject dataObj = this.getGraphDataObject();
        // Password and type are read from the data object at this point, so callers must set them
        // before calling.
        SaveWithProgress swp = new SaveWithProgress(dataObj, dataObj.getPassword(), dataObj.getFileType());
        SlownessDetector.setEnabled(false);
        WindowUtil.showWaitCursor();
        ProgressHandle handle = ProgressHandleFactory.createHandle("Saving graph");
        handle.start();
        // A null result means the save was cancelled or failed; onSaveDone() then leaves the
        // modified flag set.
        FileObject newFile = swp.run(handle);
        handle.finish();
        onSaveDone(dataObj, newFile);
        WindowUtil.hideWaitCursor();
        SlownessDetector.setEnabled(true);
    }

    private void onSaveDone(GraphDataObject dataObj, FileObject newFile) {
        if (newFile != null) {
            CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
            GraphID graphID = dataObj.getGraphID();
            // A read-only cloud graph just written to a local file stops being a cloud graph: it
            // leaves the registry and the recent cloud list, keyed by its string ID.
            if(cloudGraphRegistry.isCloudGraph(graphID) && !cloudGraphRegistry.isEditable(graphID)) {
                //Save to local file finished - remove proxy
                cloudGraphRegistry.removeCloudGraph(graphID);
                RecentCloudGraphs.getDefault().removeCloudGraph(graphID.toString());
            }
            
            // The flag is cleared only after a successful write, so a failed or cancelled save can
            // be retried.
            dataObj.setModified(false);

            final String msg = this.savedMessage(dataObj);
            StatusDisplayer.getDefault().setStatusText(msg);
        }
    }

    private void movePrimaryFile(FileOptions fileOptions) throws IOException {
        GraphDataObject dataObj = this.getGraphDataObject();

        File newFile = fileOptions.getFile();
        // An existing target is deleted first; showSaveAsDialog() has already had the user confirm
        // the overwrite.
        if (newFile.exists()) {
            FileObject fileToDelete = FileUtil.toFileObject(newFile);
            fileToDelete.delete();
        }
        waitABit();

        String filename = fileOptions.getFilename();
        // Same last-extension strip as in saveAs(); the primary file gets this base name.
        String name = filename.replaceFirst("\\.[^.]+$", "");
        // Moves into the chosen folder, pauses 100 ms, then renames the primary file.
        dataObj.move(DataFolder.findFolder(fileOptions.getFolder()));
        waitABit();
        dataObj.renamePrimaryFile(name, false);

        // Records the new location as a file URL in the recent files list.
        RecentFiles.getInstance().addFile(Utilities.toURI(fileOptions.getFile()).toURL().toString());
    }

    /**
     * Returns true only when Save As is picked; Don't Save, Cancel or closing the dialog all give
     * false.
     */
    private boolean showSaveToDiskDialog(String graphName) {
        String saveOption = "Save As";
        String dontSaveOption = "Don't Save";
        String cancelOption = "Cancel";
        NotifyDescriptor nd = new NotifyDescriptor(
                "Graph "+graphName+" was opened as Read Only!\nDo you want to Save your changes to a graph on your Local Drive?",
                "Read Only Graph",
                NotifyDescriptor.YES_NO_CANCEL_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                new Object[] { saveOption, dontSaveOption, cancelOption },
                saveOption);
        DialogDisplayer.getDefault().notify(nd);
        return nd.getValue().equals(saveOption);
    }

    /**
     * Returns null when the user cancels the chooser, the password prompt or the overwrite
     * confirmation; otherwise a FileOptions whose file name ends in the chosen filter's extension.
     */
    private FileOptions showSaveAsDialog(GraphDataObject oldDobj) {
        FileOptions options = null;

        //Show Save dialog
        String title = NbBundle.getMessage(GraphEditorSupport.class, "MSG_SaveTitle");
        FileChooserBuilder chooser = new FileChooserBuilder(GraphEditorSupport.class).setTitle(title);
        // Only the two graph filters are offered, so the selected filter is cast to
        // GraphFileFilter further down.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.PANDORA));
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.GRAPHML));

        JFileChooser fileChooser = chooser.createFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Prefills the chooser with the current primary file name.
        fileChooser.setSelectedFile(new File(oldDobj.getPrimaryFile().getName()));

        JCheckBox embedCheckBox = new JCheckBox();
        // The embed box starts from the global image-cache setting, and approving the chooser
        // writes its state back globally, even if the password prompt is then cancelled.
        embedCheckBox.setSelected(ImageCacheSerializer.isEnabled());
        JCheckBox encryptCheckBox = new JCheckBox();
        encryptCheckBox.setSelected(false);
        FileChooserUtil.addAdditionalFieldsToChooser(fileChooser, new String[]{
                    "Embed web images:", "Encrypt (AES-128):"
                }, new JComponent[]{
                    embedCheckBox, encryptCheckBox
                });

        Frame mainWindow = WindowManager.getDefault().getMainWindow();

        if (fileChooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) {
            String password = null;
            ImageCacheSerializer.setEnabled(embedCheckBox.isSelected());
            if (encryptCheckBox.isSelected()) {
                password = PasswordUtil.getPasswordInput(true);

                if (password == null) {
                    //user cancelled the password prompt
                    return null;
                }
            }


            // The file type is taken from the selected filter, not from the extension the user
            // typed.
            GraphFileFilter selectedFilter = (GraphFileFilter) fileChooser.getFileFilter();
            GraphFileType selectedType = selectedFilter.getType();
            String extension = selectedType.getExtension();

            File f = fileChooser.getSelectedFile();
            File parentFile = f.getParentFile();

            //Handle the file name
            String filename = f.getName();
            FileObject folder = FileUtil.toFileObject(parentFile);

            // Case-insensitive check: with extension "ext", "Map.EXT" keeps its name while "Map"
            // becomes "Map.ext".
            if (!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
                filename = filename + "." + extension;
            }

            File file = new File(parentFile, filename);
            // The overwrite check uses the name after the extension is added, since that is the
            // file actually written.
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
     * The file is probed only when no password is known yet; an encrypted zip needs a password
     * before the editor opens, and declining the prompt stops the open.
     */
    @Override
    public void open() {
        boolean canOpen = true;
        if (this.getGraphDataObject().getPassword() == null) {
            FileObject primaryFile = this.getGraphDataObject().getPrimaryFile();
            File file = FileUtil.toFile(primaryFile);
            // A primary file with no local java.io.File skips the probe and keeps its current file
            // type.
            if (file != null) {
                try {
                    ZipFile zipFile = new ZipFile(file);
                    if (zipFile.isEncrypted()) {
                        String password = PasswordUtil.promptForPassword(zipFile);
                        canOpen = password != null;
                        if (canOpen) {
                            this.getGraphDataObject().setPassword(password);
                        }
                    }
                } catch (ZipException ex) {
                    // a plain file that is not a zip archive is not encrypted
                    LOG.log(Level.FINE, null, ex);
                }
                // The type comes from the file name, whether or not the file is a zip.
                this.getGraphDataObject().setFileType(GraphFileType.forFile(file.getName()));
            }
        }

        if (canOpen) {
            super.open();
        }
    }

    /**
     * Pauses the calling thread for 100 ms; an interrupt ends the pause early.
     */
    private void waitABit() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Immutable bundle of the Save As choices: target file, its folder as a FileObject, file name
     * with extension, password or null, and graph type.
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

        public GraphFileType getGraphFileType() {
            return _type;
        }

        @Override
        public String toString() {
            return "FileOptions{" + "file=" + _file + ", folder=" + _folder + ", filename=" + _filename + ", password=" + _password + ", type=" + _type + '}';
        }
    }

    /**
     * Writes the graph to its primary file while reporting progress; cancel() sets the shared flag
     * that is passed into saveGraph.
     */
    private class SaveWithProgress implements ProgressRunnable<FileObject>, Cancellable {
        private final GraphDataObject _gdp;
        private String _filename;
        private final AtomicBoolean _cancelled;
        private ZipParameters _zipParams;
        private final GraphFileType _fileType;

        public SaveWithProgress(GraphDataObject gdp, String password, GraphFileType fileType) {
            _cancelled = new AtomicBoolean(false);
            _gdp = gdp;
            this.setPassword(password);
            _fileType = fileType;
        }

        private void setPassword(String password) {
            // The zip parameters come from the password; a null result selects the plain-stream
            // branch in run().
            _zipParams = PasswordUtil.getZipParameters(password);
        }

        @Override
        public FileObject run(ProgressHandle handle) {
            OutputStream os = null;
            FileObject newFile = null;
            try {
                FileObject fo = _gdp.getPrimaryFile();
                _filename = fo.getName();
                LOG.log(Level.INFO, "Saving {0}", _filename);

                if (_zipParams == null) {
                    // Plain branch: the stream is buffered and closed in the finally block whether
                    // saving succeeds or not.
                    os = new BufferedOutputStream(fo.getOutputStream());
                    _gdp.saveGraph(
                            GraphEditorSupport.this.getSaveProxy(),
                            os,
                            handle,
                            _cancelled,
                            _fileType);
                } else {
                    try {
                        //Check if the file exists, or else it messes up the encryption
                        File file = FileUtil.toFile(fo);
                        if (file.exists()) {
                            file.delete();
                        }

                        // Encrypted branch: saveGraph writes into this zip with the stored
                        // parameters instead of into a stream.
                        ZipFile zipFile = new ZipFile(file);
                        _gdp.saveGraph(
                                GraphEditorSupport.this.getSaveProxy(),
                                zipFile,
                                _zipParams,
                                handle,
                                _cancelled,
                                _fileType);
                    } catch (ZipException ex) {
                        // Zip errors are wrapped so they reach the same failure dialog as other
                        // I/O errors.
                        throw new IOException(ex);
                    }
                }
                // Reached only when saveGraph returns normally; on cancel or error null is
                // returned.
                newFile = fo;
            } catch (UserCancelException ex) {
                // A user cancel shows only a status message, with no error dialog.
                final String msg = "Save cancelled";
                StatusDisplayer.getDefault().setStatusText(msg);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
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

        @Override
        public boolean cancel() {
            // Asks for confirmation; only OK sets the flag and reports the cancel as accepted.
            NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Are you sure you want to cancel?", "Cancel", NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
            if (NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(msg))) {
                _cancelled.set(true);
                return true;
            }
            return false;
        }
    }
}
