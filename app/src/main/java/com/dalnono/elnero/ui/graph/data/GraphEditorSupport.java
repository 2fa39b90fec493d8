/*
 * Saves, re-saves under a new name, and opens graph documents, choosing between a cloud save and a
 * local file from the cloud graph registry and the user's dialog answers. save() and saveAs()
 * collect a target through dialogs, move or copy the data object on disk, then funnel into
 * saveImpl, which runs SaveWithProgress on the calling thread and lets onSaveDone clear the
 * modified flag and cloud registrations. SaveWithProgress writes to a temp file beside the target
 * and moves it into place, retrying lock-like failures in folders recognised as cloud-synced.
 * open() refuses to open a second tab for a cloud graph that is already open and asks for a
 * password when the file is an encrypted zip. A static flag limits the cloud-folder warning to one
 * per session.
 */
package com.dalnono.elnero.ui.graph.data;

import com.elnero.cloud.CloudAuth;
import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.cloud.CloudSave;
import com.dalnono.elnero.archive.mtz.GraphFileFilter;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;
import com.dalnono.elnero.ui.graph.analytics.SaveGraphEvent;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.filechooser.FileChooserUtil;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.api.progress.ProgressRunnable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.cookies.OpenCookie;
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
 * Editor support for one graph data object; every method reaches the object through
 * getGraphDataObject() and its graph ID.
 */
class GraphEditorSupport extends GraphOpenSupport implements SaveAsCapable
{
    private static final Logger LOG = Logger.getLogger(GraphEditorSupport.class.getName());

    public GraphEditorSupport(MultiDataObject.Entry entry)
    {
        super(entry);
    }

    /**
     * Does nothing when no editor is open, so no task is queued on the event thread.
     */
    public void updateHTMLTitle(final String title) {
        if (!allEditors.isEmpty()) {
            updateHTMLTitle(title, allEditors.getComponents());
        }
    }

    /**
     * Takes the enumeration when it is called but walks it later on the event thread, so the
     * display name is set on Swing's thread and the caller does not wait.
     */
    private void updateHTMLTitle(final String title, final Enumeration<CloneableTopComponent> editors) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The enumeration is used up in one pass, so a second run over it would rename no
                // tab.
                while(editors.hasMoreElements()) {
                    CloneableTopComponent tc = editors.nextElement();
                    tc.setHtmlDisplayName(title);
                }

            }
        });
    }

    /**
     * Supplies the graph ID that save() checks against the cloud registry and that
     * SaveWithProgress hands to saveGraph as the graph to write.
     */
    protected GraphID getSaveProxy()
    {
        return getGraphDataObject().getGraphID();
    }

    /**
     * Returns quietly when the object is unmodified, when the user stops over missing attachments,
     * or when any dialog is declined. Otherwise it either hands off to the cloud save and returns,
     * or falls through to the local save. When continueSaveToDisk is set, the local save always
     * goes through the Save As dialog rather than overwriting the current file.
     */
    public void save() throws IOException {

        GraphDataObject dataObj = getGraphDataObject();
        // An unmodified object is not written again.
        if(!dataObj.isModified()){
            return;
        }
        // Checked before any cloud or disk decision, so a declined attachment prompt never shows a
        // cloud dialog.
        boolean continueWithMissingAttachments = GraphDataUtils.continueWithMissingAttachments(dataObj);
        //Abort
        if(!continueWithMissingAttachments){
            LOG.info("Save aborted because of missing attachments");
            return;
        }

        
        // Set to true only by a dialog answer that sends a cloud or read-only graph to disk. It
        // later forces the Save As path.
        boolean continueSaveToDisk = false;
        
        //check if the cloudGraphRegistry contains the current graph (only if it has an ID)
        GraphID elneroGraphID = getSaveProxy();
        CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();

        // The system property defaults to "false", so cloud saves run off the event thread unless
        // it is set to exactly "true".
        boolean saveInEDT =  "true".equals(System.getProperty("elnero.closeApp.setSaveInEDT", "false"));

        //Cloud save

        CloudAuth cloudAuth = CloudAuth.getDefault();
        // With cloud auth enabled, an editable cloud graph is saved to the cloud. A read-only
        // cloud graph or a supported version gets a dialog, and an unsupported version can only go
        // to disk.
        if (cloudAuth.isCloudAuthEnabled()) {

            // A graph ID that is neither a cloud graph nor a version skips all dialogs and goes
            // straight to the local save.
            if(cloudGraphRegistry.isCloudGraph(elneroGraphID)){
                if(cloudGraphRegistry.isEditable(elneroGraphID)){
                    CloudSave cloudSave = Lookup.getDefault().lookup(CloudSave.class);
                    cloudSave.save(elneroGraphID, saveInEDT);
                    return;
                }
                else{
                    continueSaveToDisk = showSaveToDiskDialog(dataObj.getName(), "Read Only Graph", " was opened as Read Only!\n");
                    if(!continueSaveToDisk){
                        return;
                    }
                }
            }
            else if(cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)){
                if(cloudGraphRegistry.isVersionOfCloudGraphSupported(elneroGraphID)) {
                    // Tri-state answer: TRUE means save to disk, FALSE means save to the cloud,
                    // and null (Cancel) means abandon the save.
                    Boolean saveToDisk = showSaveToDiskOrCloudDialog(dataObj.getName());
                    // Both FALSE and null end up returning; only FALSE triggers the cloud save
                    // first.
                    if (!Boolean.TRUE.equals(saveToDisk)) {
                        if (Boolean.FALSE.equals(saveToDisk)) {
                            CloudSave cloudSave = Lookup.getDefault().lookup(CloudSave.class);
                            cloudSave.save(elneroGraphID, saveInEDT);
                            return;
                        }
                        return;
                    }
                    // A TRUE answer leaves the method on the disk path with a forced Save As.
                    continueSaveToDisk = true;  // save to disk
                } else {
                    // Uses the four-argument dialog so the extra warning about missing features is
                    // appended after the standard question.
                    continueSaveToDisk = showSaveToDiskDialog(dataObj.getName(), "Graph Version Mismatch \u203a Read Only Graph", " was opened as Read Only after a graph schema version mismatch, therefore cannot be saved to the Cloud" +
                            " since this version of Elnero Graph (Desktop) does not support necessary cloud graph features.\n", "\nSome graph features may be missing compared to the cloud graph.\n");
                    if (!continueSaveToDisk) {
                        return;
                    }
                }
            }
        }
        else{
            // With cloud auth disabled, no cloud save can happen. Every cloud graph or version can
            // only be saved to disk after the user confirms.
            if(cloudGraphRegistry.isCloudGraph(elneroGraphID)){
                if(cloudGraphRegistry.isEditable(elneroGraphID)){
                    // Even an editable cloud graph is offered only a local Save As here, because
                    // the cloud save is unavailable without cloud auth.
                    continueSaveToDisk = showSaveToDiskDialog(dataObj.getName(), "Not in Elnero Beta program", " cannot be saved to the Cloud" +
                        "\nsince the feature is only available on the Elnero Beta program.\n");
                    if(!continueSaveToDisk){
                        return;
                    }
                }
                else{
                    // A read-only cloud graph gets the same prompt whether or not cloud auth is
                    // enabled.
                    continueSaveToDisk = showSaveToDiskDialog(dataObj.getName(), "Read Only Graph", " was opened as Read Only!\n");
                    if (!continueSaveToDisk) {
                        return;
                    }
                }
            }
            else if(cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)){
                // Versions of cloud graphs are treated as read-only when cloud auth is off.
                continueSaveToDisk = showSaveToDiskDialog(dataObj.getName(), "Read Only Graph", " was opened as Read Only!\n");
                if(!continueSaveToDisk){
                    return;
                }
            }
        }

        //Local save
        
        FileObject fo = dataObj.getPrimaryFile();
        // A primary file whose path is not absolute has no real disk location, so it also gets the
        // Save As dialog. An example would be a graph held in an in-memory or virtual filesystem.
        File file = new File(fo.getPath());
        boolean save = true;
        // Either condition forces the dialog. Otherwise the save overwrites the current file with
        // its current password and type.
        if(!file.isAbsolute() || continueSaveToDisk){
            FileOptions fileOptions = showSaveAsDialog(dataObj);
            if(fileOptions != null) {
                try{
                    WindowUtil.showWaitCursor();
                    // The password and type from the dialog are stored before the move, so
                    // saveImpl reads them back from the data object.
                    dataObj.setPassword(fileOptions.getPassword());
                    dataObj.setFileType(fileOptions.getGraphFileType());
                    // Deletes any file already at the target, then moves and renames this data
                    // object there, so the following save writes to the new location.
                    movePrimaryFile(fileOptions);
                }finally{
                    WindowUtil.hideWaitCursor();
                }
            }
            else{
                // Closing or cancelling the dialog skips the write entirely and leaves the object
                // modified.
                save = false;
            }
        }
        // Reached with save still true when no dialog was needed or the dialog returned options.
        if(save) {
            saveImpl(dataObj);
        }
    }
    
    /**
     * Status-bar text shown by onSaveDone after a successful save; the name excludes the
     * extension.
     */
    protected String savedMessage(DataObject dobj) {
        return "Saved " + dobj.getPrimaryFile().getName();
    }

    /**
     * Queued on the event thread and returns at once, so callers cannot tell whether or when the
     * save happened. Errors are printed, not thrown.
     */
    @Override
    public void saveAs() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GraphDataObject dataObj = getGraphDataObject();
                // Checked first, so no file dialog appears if the user declines to continue with
                // missing attachments.
                boolean continueWithMissingAttachments = GraphDataUtils.continueWithMissingAttachments(dataObj);
                //Abort
                if(!continueWithMissingAttachments){
                    LOG.info("Save aborted because of missing attachments");
                    return;
                }
                // The old name, folder and type are captured before the dialog, so that a copy can
                // be left behind if any of them changes.
                String oldName = dataObj.getName();
                FileObject oldParent = dataObj.getPrimaryFile().getParent();
                GraphFileType oldFileType = dataObj.getFileType();
                FileOptions fileOptions = showSaveAsDialog(dataObj);
                if(fileOptions != null){
                    try {
                        WindowUtil.showWaitCursor();
                        // Strips the last extension only, so "plan.v2.x" becomes "plan.v2" and a
                        // name without a dot is kept whole.
                        String newName = fileOptions.getFilename().replaceFirst("\\.[^.]+$", "");
                        GraphFileType newFileType = fileOptions.getGraphFileType();

                        //Cloud graphs saved as a local graph
                        CloudGraphRegistry registry = CloudGraphRegistry.getDefault();
                        GraphID graphID = dataObj.getGraphID();
                        // Cloud graphs and their versions are not moved. A copy is written locally
                        // and the cloud-backed object is left where it is.
                        if(registry.isCloudGraph(graphID) || registry.isVersionOfCloudGraph(graphID)) {
                            saveCloudGraphAsLocalGraph(dataObj, fileOptions, newFileType, newName);
                            return;
                        }

                        else {

                            // Set before the move so the object carries the new type when it is
                            // renamed and saved.
                            dataObj.setFileType(newFileType);

                            // Moving happens only if folder, base name or type differ. A Save As
                            // to the same name and type just rewrites the file in place with the
                            // new password.
                            if (!fileOptions.getFolder().equals(oldParent) || !oldName.equals(newName) || !oldFileType.equals(newFileType)) {
                                movePrimaryFile(fileOptions);
                                // The object now sits at the new path. The copy made next into the
                                // old folder holds the file as it was on disk before this save, so
                                // the previous graph survives under its old name.
                                waitABit();
                                //Leave a copy of the graph under the old name and location
                                GraphDataObject copy = (GraphDataObject) dataObj.copy(DataFolder.findFolder(oldParent));
                                waitABit();

                                // The copy gets back the old type and name, because copying from
                                // the moved object would otherwise give it the new ones.
                                copy.setFileType(oldFileType);
                                copy.rename(oldName);
                            }

                            // The password is applied after the move and copy, so the copy left
                            // behind keeps its own state and only the new file uses the chosen
                            // password.
                            dataObj.setPassword(fileOptions.getPassword());
                            saveImpl(dataObj);
                        }
                    }
                    catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    finally {
                        WindowUtil.hideWaitCursor();
                    }
                }
            }
        });
    }
    
    /**
     * Runs the write synchronously on the calling thread with a progress handle, then applies
     * onSaveDone. The encryption flag sent in the event is true only for a non-empty password.
     */
    private void saveImpl(GraphDataObject dataObj) {
        boolean encrypted = !StringUtilities.isNullOrEmpty(dataObj.getPassword());
        SaveGraphEvent.send(encrypted);
        SaveWithProgress swp = new SaveWithProgress(dataObj, dataObj.getPassword(), dataObj.getFileType());
        
        //No slowness warnings while the save is running
        SlownessDetector.setEnabled(false);

        // The wait cursor and the disabled slowness detector span the whole write and are restored
        // after onSaveDone.
        WindowUtil.showWaitCursor();
        ProgressHandle handle = ProgressHandleFactory.createHandle("Saving graph");
        handle.start();
        // Returns the saved file object, or null if the save was cancelled or failed with an I/O
        // error.
        FileObject newFile = swp.run(handle);
        handle.finish();

        // A null result leaves the object modified and all cloud registrations untouched.
        onSaveDone(dataObj, newFile);
        
        WindowUtil.hideWaitCursor();
        // The detector is turned back on only after the wait cursor is hidden, at the very end of
        // the save.
        SlownessDetector.setEnabled(true);
    }
    
    /**
     * On success, a read-only cloud graph saved locally is dropped from the cloud registry and the
     * recent cloud list, and a cloud version is dropped from the version registry. An editable
     * cloud graph stays registered.
     */
    private void onSaveDone(GraphDataObject dataObj, FileObject newFile) {
        if(newFile != null){
            CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
            GraphID elneroGraphID = dataObj.getGraphID();
            // Both conditions are needed; an editable cloud graph keeps its cloud identity after a
            // local save.
            if(cloudGraphRegistry.isCloudGraph(elneroGraphID) && !cloudGraphRegistry.isEditable(elneroGraphID)){
                cloudGraphRegistry.removeCloudGraph(elneroGraphID);
                RecentCloudGraphs.getDefault().removeCloudGraph(elneroGraphID.toString());
            }
            else if(cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)){
                // After this call, later saves of this object no longer meet the
                // version-of-cloud-graph branches in save().
                cloudGraphRegistry.removeVersionOfCloudGraph(elneroGraphID);
            }
            // Cleared only after a non-null result, so a failed write keeps the unsaved-changes
            // state.
            dataObj.setModified(false);
            StatusDisplayer.getDefault().setStatusText(savedMessage(dataObj));
        }
    }
    /**
     * Leaves the cloud-backed object untouched and still modified. A copy is made in the chosen
     * folder, renamed and typed, saved with the chosen password, and offered for opening.
     */
    private void saveCloudGraphAsLocalGraph(GraphDataObject dataObj, FileOptions fileOptions, GraphFileType newFileType, String newName) throws IOException {
        waitABit();
        // The copy starts with the original's name in the target folder. Any file at the final
        // target path is removed before the rename below, so the rename does not collide.
        GraphDataObject copy = (GraphDataObject) dataObj.copy(DataFolder.findFolder(fileOptions.getFolder()));
        waitABit();

        //Delete if it already exists
        File newFile = fileOptions.getFile();
        // Removing an existing target here stands in for an overwrite; the user already confirmed
        // it in the Save As dialog.
        if (newFile.exists()) {
            FileUtil.toFileObject(newFile).delete();
        }

        // Type first, then rename, mirroring the order saveAs uses when it restores the copy it
        // leaves behind.
        copy.setFileType(newFileType);
        copy.rename(newName);

        copy.setPassword(fileOptions.getPassword());
        // The recent-files entry uses the full target path including its extension.
        RecentFiles.getInstance().addFile(Utilities.toURI(fileOptions.getFile()).toURL().toString());

        // The copy is written fully before the user is asked whether to open it.
        saveImpl(copy);
        NotifyDescriptor nd = new NotifyDescriptor(
                "Would you like to open the saved local copy of the cloud graph?",
                "Open Local Graph File",
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.INFORMATION_MESSAGE,
                null,
                NotifyDescriptor.YES_OPTION
        );
        Object selectedOption = DialogDisplayer.getDefault().notify(nd);

        // Declining leaves the local copy saved on disk but not opened.
        if (NotifyDescriptor.YES_OPTION.equals(selectedOption)) {
            OpenCookie oc = copy.getLookup().lookup(OpenCookie.class);
            if (oc != null) {
                oc.open();
            } else {
                // Thrown from inside saveAs's event-thread task, where the IOException is printed
                // rather than shown to the user.
                throw new IOException("Error on opening local copy of the cloud graph");
            }
        }
    }
    
    /**
     * Always acts on this support's own data object.
     */
    private void movePrimaryFile(FileOptions fileOptions) throws IOException{
        GraphDataObject dataObj = getGraphDataObject();
        movePrimaryFileForDataObject(dataObj, fileOptions);
    }
    
    /**
     * Deletes any file at the target, moves the data object into the target folder, then renames
     * its primary file to the base name. The short pauses separate these steps.
     */
    private void movePrimaryFileForDataObject(GraphDataObject dataObj, FileOptions fileOptions) throws IOException{
        //Delete if it already exists
        File newFile = fileOptions.getFile();
        // The overwrite was confirmed earlier in showSaveAsDialog, so no further prompt is given
        // here.
        if(newFile.exists()){
            FileUtil.toFileObject(newFile).delete();
        }
        
        waitABit();
        
        String filename = fileOptions.getFilename();
        // Same extension strip as in saveAs: "plan.x" becomes "plan". The extension itself comes
        // from the file type set on the data object.
        String name = filename.replaceFirst("\\.[^.]+$", "");
        dataObj.move(DataFolder.findFolder(fileOptions.getFolder()));
        waitABit();
        dataObj.renamePrimaryFile(name, false);
        // Registered only after move and rename succeed; an exception above skips it.
        RecentFiles.getInstance().addFile(Utilities.toURI(fileOptions.getFile()).toURL().toString());
    }
   
    /**
     * 
     * @param graphName of the graph to save
     * @return true if saving to the local drive, false if saving to cloud and null otherwise
     */
    private Boolean showSaveToDiskOrCloudDialog(String graphName){
        // The dialog shows these labels, and nd.getValue() returns whichever of them was clicked,
        // so the equals tests below work on these same strings.
        String diskOption = "Local Drive";
        String cloudOption = "Cloud";
        String cancelOption = "Cancel";

        NotifyDescriptor nd = new NotifyDescriptor(
                "Graph \"" + graphName + "\" was opened as Read Only!\nDo you want to save your changes to a graph on your Local Drive or as a new graph to Cloud?",
                "Save to Local Drive or Cloud",
                NotifyDescriptor.YES_NO_CANCEL_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                new Object[] {diskOption, cloudOption, cancelOption},
                diskOption
        );
        // The result of notify is ignored here; the chosen option is read from the descriptor
        // afterwards.
        DialogDisplayer.getDefault().notify(nd);
        Object chosenOption = nd.getValue();

        if(chosenOption.equals(diskOption)) {
            return true;
        }
        else if(chosenOption.equals(cloudOption)) {
            return false;
        }

        // Cancel and any other value give null, which save() treats as abandoning the save.
        return null;
    }

    /**
     * The no-warning form appends an empty string, so the message ends with the question.
     */
    private boolean showSaveToDiskDialog(String graphName, String title, String state) {
        return showSaveToDiskDialog(graphName, title, state, "");
    }

    /**
     * Returns true only for "Save As"; "Don't Save" and "Cancel" both return false, and every
     * caller then abandons the save. The message is built as: quoted name, state, question,
     * warning. For example, name Plan and state " was opened as Read Only!\n" give Graph "Plan"
     * was opened as Read Only! followed by the question on a new line.
     */
    private boolean showSaveToDiskDialog(String graphName, String title, String state, String warning) {
        String saveOption = "Save As";
        String dontSaveOption = "Don't Save";
        String cancelOption = "Cancel";

        NotifyDescriptor nd = new NotifyDescriptor(
                "Graph \"" + graphName + "\"" + state + "Do you want to save your changes to a graph on your Local Drive?" +
                warning,
                title,
                NotifyDescriptor.YES_NO_CANCEL_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                new Object[] {saveOption, dontSaveOption, cancelOption},
                saveOption
        );
        DialogDisplayer.getDefault().notify(nd);
        return nd.getValue().equals(saveOption);
    }

    /**
     * Returns null when the dialog is dismissed, the password prompt is cancelled, or the
     * overwrite is declined. Otherwise it returns the final file, its folder, the filename with
     * extension, the password (null when not encrypting) and the chosen type.
     */
    private FileOptions showSaveAsDialog(GraphDataObject oldDobj){
        
        FileOptions options = null;
        String title = NbBundle.getMessage(GraphEditorSupport.class, "MSG_SaveTitle");
        FileChooserBuilder chooser = new FileChooserBuilder(GraphEditorSupport.class)
                .setTitle(title);
        // With the accept-all filter off, the active filter is always one of the three graph
        // filters added below, which the later cast depends on.
        chooser.setAcceptAllFileFilterUsed(false);
        
        //All file types:
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.PANDORA));
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.GRAPHML));
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.MTGJ));
        
        final JFileChooser fileChooser = chooser.createFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Pre-fills only the current name, with no folder; the chooser supplies the directory.
        fileChooser.setSelectedFile(new File(oldDobj.getPrimaryFile().getName()));

        JCheckBox embedCheckBox = new JCheckBox();
        // The embed box starts from the global serializer setting; encryption is always off by
        // default.
        embedCheckBox.setSelected(ImageCacheSerializer.isEnabled());

        JCheckBox encryptCheckBox = new JCheckBox();
        encryptCheckBox.setSelected(false);

        FileChooserUtil.addAdditionalFieldsToChooser(
                fileChooser,
                new String[] {"Embed web images:", "Encrypt (AES-128):"},
                new JComponent[] {embedCheckBox, encryptCheckBox}
        );

        Frame mainWindow = WindowManager.getDefault().getMainWindow();

        if (fileChooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) {
            String password = null;

            // The global embed setting changes as soon as the dialog is approved, even if the
            // password prompt or overwrite check that follows returns null.
            ImageCacheSerializer.setEnabled(embedCheckBox.isSelected());

            // Encryption with a cancelled password prompt aborts the whole Save As rather than
            // saving unencrypted.
            if (encryptCheckBox.isSelected()) {
                password = PasswordUtil.getPasswordInput(true);
                if (password == null) {
                    return null;
                }
            }

            // The type comes from the selected filter, not from the typed name, so a name ending
            // in another graph extension still gets this filter's extension added.
            GraphFileFilter selectedFilter = (GraphFileFilter) fileChooser.getFileFilter();
            GraphFileType selectedType = selectedFilter.getType();
            String extension = selectedType.getExtension();

            File f = fileChooser.getSelectedFile();
            File parentFile = f.getParentFile();
            String filename = f.getName();
            // The folder is resolved from the parent of the chosen file, before the extension is
            // added.
            FileObject folder = FileUtil.toFileObject(parentFile);
            // The comparison ignores case. With extension x, "Plan" becomes "Plan.x" while
            // "Plan.X" is kept as typed.
            if (!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
                filename = filename + "." + extension;
            }
            File file = new File(parentFile, filename);

            // The existence check is made on the name after the extension is added, so it matches
            // the file that will really be replaced.
            if (file.exists()) {
                String overwriteMessage = NbBundle.getMessage(GraphEditorSupport.class, "MSG_Overwrite", filename);
                Object userChose = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(overwriteMessage));
                if (!NotifyDescriptor.OK_OPTION.equals(userChose)) {
                    return null;
                }
            }

            // The dialog only collects choices; no file is changed until the caller moves or
            // saves.
            options = new FileOptions(file, folder, filename, password, selectedType);
        }
        
        return options;
    }
    // Make these accessible to other classes in the same package
    @Override
    protected boolean close(boolean ask)
    {
        // Only widens access for package classes; behaviour is the superclass's.
        return super.close(ask);
    }

    /**
     * Opening is blocked when a cloud graph or version with this ID is already open, or when an
     * encrypted file's password prompt is cancelled. Otherwise the superclass opens the editor.
     */
    @Override
    public void open() {

        boolean canOpen = true;

        // A null graph ID skips the already-open check.
        GraphID graphID = getGraphDataObject().getGraphID();
        //Only check the case where the graph is already open
        if (graphID != null) {

            GraphStoreRegistry graphStoreRegistry;
            try {
                graphStoreRegistry = GraphStoreRegistry.getDefault();
                // A non-cloud graph that is already open is not blocked here; only cloud graphs
                // and versions are kept to one tab.
                if (graphStoreRegistry.isExistingAndOpen(graphID)) {

                    CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
                    // Instead of opening again, the existing tab is activated and the status bar
                    // names the graph ID.
                    if (cloudGraphRegistry.isCloudGraph(graphID) || cloudGraphRegistry.isVersionOfCloudGraph(graphID)) {
                        canOpen = false;
                        String msg = "Cloud graph version already open: ";
                        // When no tab is found, nothing is activated and the status text says so.
                        TopComponent topComponent = GraphDataUtils.getTopComponent(graphID);
                        if (topComponent != null) {
                            topComponent.requestActive();
                            StatusDisplayer.getDefault().setStatusText(msg + graphID);
                        }
                        else {
                            StatusDisplayer.getDefault().setStatusText(msg + graphID + ". Open tab not found");
                        }
                    }
                }
            }
            catch (GraphStoreException ex) {
                // A store error is printed and opening continues with canOpen still true.
                Exceptions.printStackTrace(ex);
            }
        }

        if (canOpen) {

            // A password already on the data object means it was set earlier, so the zip probe is
            // skipped.
            if (getGraphDataObject().getPassword() == null) {
                FileObject primaryFile = getGraphDataObject().getPrimaryFile();
                File file = FileUtil.toFile(primaryFile);
                if (file != null) {
                    try {
                        // The file is only probed here; nothing is extracted.
                        ZipFile zipFile = new ZipFile(file);
                        if (zipFile.isEncrypted()) {
                            String password = PasswordUtil.promptForPassword(zipFile);
                            // A cancelled prompt gives null, which blocks the open below.
                            canOpen = (password != null);
                            if (canOpen) {
                                getGraphDataObject().setPassword(password);
                            }
                        }
                    }
                    catch (ZipException ex) {
                        // a plain file that is not a zip archive is not encrypted
                        LOG.log(Level.FINE, null, ex);
                    }
                    // The file type is set from the extension, whether or not the file is
                    // encrypted or a zip archive.
                    getGraphDataObject().setFileType(GraphFileType.forFile(file.getName()));
                }
            }
        }

        // Second check on purpose, so the password prompt can still stop the open after the
        // earlier checks pass.
        if (canOpen) {
            super.open();
        }
    }

    /**
     * Pauses 100 ms between filesystem moves, copies and renames. An interrupt ends the pause
     * early and is not passed on.
     */
    private void waitABit(){
        try {
            Thread.sleep(100);
        } 
        catch (InterruptedException ex) {
        }
    }     
    
    /**
     * Immutable holder for the choices made in the Save As dialog, passed to the move and save
     * steps.
     */
    private static class FileOptions{
        private final File _file;
        private final FileObject _folder;
        private final String _filename;
        private final String _password;
        private final GraphFileType _type;
        
        public FileOptions(File file, FileObject folder, String filename, String password, GraphFileType type) {
            this._file = file;
            this._folder = folder;
            this._filename = filename;
            this._password = password;
            this._type = type;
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
     * One save operation. It takes the password and type at construction, picks the temp-file path
     * or the in-place path, and returns the saved file object or null. The cancelled flag is
     * shared with saveGraph so a confirmed cancel can reach the writer.
     */
    private class SaveWithProgress implements ProgressRunnable<FileObject>, Cancellable{
        private final GraphDataObject _gdp;
        private String _filename;
        /**
         * Set by cancel() and passed into every saveGraph call.
         */
        private final AtomicBoolean _cancelled = new AtomicBoolean(false);
        /**
         * The write paths treat a null value as an unencrypted save and use a zip archive
         * otherwise.
         */
        private ZipParameters _zipParams;
        /**
         * Null for a null or empty password, so the zip file is opened without a password in that
         * case.
         */
        private char[] _password;
        private final GraphFileType _fileType;
        
        public SaveWithProgress(GraphDataObject gdp, String password, GraphFileType fileType){
            this._gdp = gdp;
            // Zip parameters and the char-array password are derived together from the same
            // string.
            setPassword(password);
            this._fileType = fileType;
        }

        private void setPassword(String password) {
            _zipParams = PasswordUtil.getZipParameters(password);
            _password = StringUtilities.isNullOrEmpty(password) ? null : password.toCharArray();
        }
        
        /**
         * Catches cancellation and I/O failure and turns them into a status message or error
         * dialog, so a null return is the only sign of failure.
         */
        @Override
        public FileObject run(ProgressHandle handle) {
            FileObject newFile = null;
            try {
                FileObject fo = _gdp.getPrimaryFile();
                // Kept for the failure message, which is built from this name.
                _filename = fo.getName();
                LOG.log(Level.INFO, "Saving {0}", _filename);
                File targetFile = FileUtil.toFile(fo);
                // A file object with no java.io.File behind it cannot get a sibling temp file, so
                // it is written directly.
                if (targetFile == null) {
                    // No local file - write directly through the file object.
                    saveInPlace(fo, handle);
                } else {
                    // The warning is issued at most once per session before the first save into a
                    // cloud-synced folder.
                    maybeWarnRiskyEnvironment(targetFile);
                    saveViaTempSiblingFile(fo, targetFile, handle);
                }
                // Set only after the write completes without a caught exception.
                newFile = fo;
            } catch (UserCancelException ex) {
                // Cancellation shows only a status message, with no dialog.
                StatusDisplayer.getDefault().setStatusText("Save cancelled");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                // The error dialog text gains a lock hint when the exception looks like a
                // transient lock.
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Exception(ex, saveFailedMessage(ex)));
            }
            return newFile;
        }

        /**
         * Serializes the graph to a sibling temp file in the same folder, then
         * moves it over the original file. On any failure (cancel or I/O error) the
         * temp file is removed. The move retries transient locks in cloud-synced folders.
         */
        private void saveViaTempSiblingFile(FileObject fo, File targetFile, ProgressHandle handle)
                throws IOException, UserCancelException {
            // The temp file must be in the same folder as the target so the later move stays on
            // one filesystem and can be atomic.
            File dir = targetFile.getAbsoluteFile().getParentFile();
            if (dir == null) {
                throw new IOException("Cannot determine parent directory for " + targetFile);
            }
            // Creates an empty file with a unique name; the original file stays untouched until
            // the move.
            File tempFile = File.createTempFile("mtgsave", ".tmp", dir);
            boolean written = false;
            try {
                // Plain save streams into the temp file; the try-with-resources closes the stream
                // before the move.
                if (_zipParams == null) {
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                        _gdp.saveGraph(getSaveProxy(), os, handle, _cancelled, _fileType);
                    }
                } else {
                    // Encrypted save: the zip is created at the temp file's path.
                    tempFile.delete();
                    try {
                        // The temp file was deleted just above, so the archive is created fresh at
                        // that path rather than from an empty placeholder.
                        ZipFile zipFile = new ZipFile(tempFile, _password);
                        _gdp.saveGraph(getSaveProxy(), zipFile, _zipParams, handle, _cancelled, _fileType);
                    } catch (ZipException ex) {
                        throw new IOException(ex);
                    }
                }
                // Marks that serialization finished; a cancel or I/O error from saveGraph leaves
                // it false.
                written = true;
                // The move replaces the target. On success the temp file no longer exists.
                moveIntoPlace(tempFile, targetFile);
                fo.refresh();
            } finally {
                // Removes the temp file after a failed write, or after a failed move that left it
                // behind; a successful move leaves nothing to delete.
                if (!written || tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }

        /** In-place save path used when the file has no local representation. */
        private void saveInPlace(FileObject fo, ProgressHandle handle) throws IOException, UserCancelException {
            // Only the plain branch opens a stream, so os stays null for the zip branch and is
            // skipped in finally.
            OutputStream os = null;
            try {
                // Plain save writes straight into the file object's output stream, with no temp
                // file.
                if (_zipParams == null) {
                    os = new BufferedOutputStream(fo.getOutputStream());
                    _gdp.saveGraph(getSaveProxy(), os, handle, _cancelled, _fileType);
                } else {
                    try {
                        // The existing file is deleted first so the zip archive is created new at
                        // that path.
                        File file = FileUtil.toFile(fo);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        ZipFile zipFile = new ZipFile(file, _password);
                        _gdp.saveGraph(getSaveProxy(), zipFile, _zipParams, handle, _cancelled, _fileType);
                    } catch (ZipException ex) {
                        throw new IOException(ex);
                    }
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }

        /**
         * Promotes the serialized temp file into the final location. Prefers a same-filesystem
         * atomic replace; falls back to a non-atomic replace if the filesystem can't provide one.
         * Retries transient file-lock errors (common with cloud-synced folders) a few times.
         */
        private void moveIntoPlace(File tempFile, File targetFile) throws IOException {
            // Both paths are in the same folder, as set up by saveViaTempSiblingFile.
            Path source = tempFile.toPath();
            Path target = targetFile.toPath();
            // Only cloud-synced targets get retries. Elsewhere the first failure is thrown.
            int maxAttempts = isRiskyEnvironment(targetFile) ? 3 : 1;
            IOException last = null;
            // With three attempts, the waits are 250 ms after the first failure and 500 ms after
            // the second. A third failure is thrown.
            for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                try {
                    maybeSimulateTransientFailure(attempt, maxAttempts);
                    moveReplacing(source, target);
                    return;
                } catch (IOException ex) {
                    last = ex;
                    // Non-lock errors are thrown at once, even when attempts remain.
                    if (attempt >= maxAttempts || !isTransientLock(ex)) {
                        throw ex;
                    }
                    try {
                        Thread.sleep(250L * attempt);
                    } catch (InterruptedException ie) {
                        // The interrupt flag is restored and the last move error is thrown instead
                        // of retrying.
                        Thread.currentThread().interrupt();
                        throw last;
                    }
                }
            }
            throw last;//unreachable, but satisfies the compiler
        }

        /**
         * Tries an atomic replace first. A lock-like failure is rethrown for the caller's retry
         * loop, and any other failure falls back to a non-atomic replace.
         */
        private void moveReplacing(Path source, Path target) throws IOException {
            try {
                Files.move(source, target,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicEx) {
                // Because isTransientLock treats most FileSystemExceptions as locks, the fallback
                // runs mainly for AtomicMoveNotSupportedException or plain IOExceptions with no
                // lock wording.
                if (isTransientLock(atomicEx)) {
                    throw atomicEx; //let the caller retry
                }
                //Atomic move unsupported/failed for another reason - fall back to a non-atomic replace.
                Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        /**
         * Manual-test hook for simulating transient save failures during the replace step;
         * does nothing in this build.
         */
        private void maybeSimulateTransientFailure(int attempt, int maxAttempts) throws IOException {
        }

        /**
         * The base message comes from the resource bundle with the file name. The lock hint is
         * added only when isTransientLock matches.
         */
        private String saveFailedMessage(IOException ex) {
            String base = NbBundle.getMessage(GraphEditorSupport.class, "MSG_SaveFailed", _filename);
            if (isTransientLock(ex)) {
                base += "\n\nThe file appears to be locked by another process. This can happen when "
                        + "the graph is stored in a cloud-synced folder (e.g. OneDrive or Dropbox) "
                        + "or is being scanned by security software. Please try again, or save to a "
                        + "local disk.";
            }
            return base;
        }

        /**
         * Sets the shared flag only after the user confirms, and returns whether cancellation was
         * accepted.
         */
        public boolean cancel() {
            NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Are you sure you want to cancel?", "Cancel", NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
            if (NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(msg))) {
                // Read by saveGraph during the write. run() then reports "Save cancelled" if a
                // UserCancelException results.
                _cancelled.set(true);
                return true;
            }
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Cloud-synced save support: environment detection, a once-per-session
    // warning and transient-lock detection.
    //////////////////////////////////////////////////////////////////////////////

    /** Ensures the cloud-synced warning is logged/status-shown at most once per session. */
    private static final AtomicBoolean _riskyEnvWarned = new AtomicBoolean(false);

    /**
     * Manual-test switch for simulating transient "file locked" save failures.
     * Leave {@code false} for production.
     */
    private static final boolean SIMULATE_SAVE_FAILURES = false;

    /** True if the file lives in a folder commonly synced/locked by cloud clients. */
    private static boolean isCloudSyncedPath(File file) {
        // A null file is never treated as cloud-synced.
        if (file == null) {
            return false;
        }
        // Separators are unified to "/" and letters lowercased so that both checks below ignore
        // case and platform. For example, "C:\Users\A\Sync\g" becomes "c:/users/a/sync/g".
        String p = file.getAbsolutePath().replace('\\', '/').toLowerCase(Locale.ROOT);
        // Each of the three environment variables, when set and non-empty, is normalised the same
        // way and matched as a path prefix.
        for (String envName : new String[] {"OneDrive", "OneDriveConsumer", "OneDriveCommercial"}) {
            String root = System.getenv(envName);
            if (!StringUtilities.isNullOrEmpty(root)
                    && p.startsWith(root.replace('\\', '/').toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        // Falls back to substring markers anywhere in the path, so a matching folder name at any
        // depth counts.
        for (String marker : new String[] {
                "/onedrive", "/dropbox", "/google drive", "/googledrive", "/my drive",
                "/box sync", "/library/mobile documents", "/library/cloudstorage"}) {
            if (p.contains(marker)) {
                return true;
            }
        }
        // No variable prefix and no marker matched.
        return false;
    }

    /** Only cloud-synced target folders warrant retry + warnings. */
    private static boolean isRiskyEnvironment(File targetFile) {
        // Retry counts and the one-time warning both depend only on the path check.
        return isCloudSyncedPath(targetFile);
    }

    /**
     * Logs a warning and posts a status message at most once per session the first time
     * a save targets a cloud-synced folder.
     */
    private static void maybeWarnRiskyEnvironment(File targetFile) {
        // compareAndSet lets exactly one save in the session log and post the note, even if saves
        // run at the same time. A save into an ordinary folder leaves the flag unset.
        if (isRiskyEnvironment(targetFile) && _riskyEnvWarned.compareAndSet(false, true)) {
            LOG.log(Level.WARNING,
                    "Saving to a cloud-synced folder; file locks may occasionally interrupt saves: {0}",
                    targetFile);
            StatusDisplayer.getDefault().setStatusText(
                    "Note: this graph is in a cloud-synced folder (e.g. OneDrive); "
                    + "if a save fails, try again or save to a local disk.");
        }
    }

    /**
     * Best-effort detection of transient file-lock failures typically caused by cloud-sync
     * clients or AV scanners. A missing atomic-move capability is not treated as a lock.
     */
    private static boolean isTransientLock(IOException ex) {
        // Checked before FileSystemException because AtomicMoveNotSupportedException is a subclass
        // of it and would otherwise count as a lock.
        if (ex instanceof AtomicMoveNotSupportedException) {
            return false; //capability issue, not a lock - handled by the non-atomic fallback
        }
        // Any other FileSystemException counts as a lock, which makes such failures retryable and
        // gives them the lock hint.
        if (ex instanceof FileSystemException) {
            return true;  //covers AccessDenied, FileAlreadyExists and other file system errors
        }
        // For other IOExceptions, only the message text is inspected; a null message means no
        // lock.
        String msg = ex.getMessage();
        if (msg == null) {
            return false;
        }
        // The phrases are matched case-insensitively anywhere in the message.
        String m = msg.toLowerCase(Locale.ROOT);
        return m.contains("access is denied") || m.contains("sharing violation")
                || m.contains("being used by another process");
    }
}
