/*
 * Represents one graph file as a platform data object and ties it to a GraphID, an editor support
 * and a save cookie. Loading is lazy: getOrLoadGraph fires the opening and loading events, lets
 * the subclass fill the store through loadGraphImpl, then runs onGraphLoaded. That step attaches
 * one listener to the data, structure and layout stores, ensures undo state exists, and starts a
 * backup scheduler. The modified flag decides whether the save cookie is in the lookup, and it
 * also shapes the editor's HTML title. onGraphClosed undoes this setup and fires the closed event.
 * Subclasses supply the load and save formats.
 */
package com.dalnono.elnero.ui.graph.data;

import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.recovery.api.BackupRegistry;
import com.elnero.recovery.api.BackupScheduler;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.metadata.GraphMetadataManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.util.HtmlUtils;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;

public abstract class GraphDataObject extends MultiDataObject implements GraphCookie {

    /**
     * Property name fired by setCanFreeze, carrying the old and new boolean values.
     */
    public static final String PROP_CAN_FREEZE = "canFreezeGraph";
    /**
     * Each instance starts with a fresh ID. Replacing it after loading would make onGraphClosed
     * detach listeners from, and close, a different store than the one set up.
     */
    private GraphID _graphID = GraphID.create();
    /**
     * One instance is created per object; it sits in the cookie set only while the object is
     * modified.
     */
    private SaveCookie _saveCookie;
    /**
     * One listener is shared by all three stores and kept here, so onGraphClosed can remove the
     * same instance from each.
     */
    private PropertyChangeListener _listener;
    private String _password;
    /**
     * When true, the next initGraph stamps the creation date once and clears the flag.
     */
    private boolean _isNew = false;
    private GraphEditorSupport _editor;
    private Color _displayNameColor = null;
    private boolean _canFreeze = true;
    private GraphFileType _fileType = GraphFileType.PANDORA;
    /**
     * Guards getOrLoadGraph. It is set only at the end of a successful load and cleared by
     * onGraphClosed.
     */
    private boolean _loaded = false;
    private Color _cloudIconColour = UIManager.getLookAndFeelDefaults().getColor("editor-tab-cloud-icon-fg");
    private Color _cloudIconDisabledColour = UIManager.getLookAndFeelDefaults().getColor("editor-tab-cloud-icon-disabled-fg");
    /**
     * Non-null only between onGraphLoaded and onGraphClosed.
     */
    private BackupScheduler backupScheduler;

    public GraphDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        initialize();
    }

    @Override
    public void setGraphID(GraphID graphID) {
        this._graphID = graphID;
    }

    /**
     * _editor must be assigned before updateDisplayName, which writes the title through it. Adding
     * the editor to the cookie set makes it reachable through getLookup.
     */
    private void initialize() {
        GraphEditorSupport editor = new GraphEditorSupport(getPrimaryEntry());
        _editor = editor;
        _saveCookie = new SaveCookieImpl();
        getCookieSet().add(editor);
        
        updateDisplayName();
    }

    public void setNew(boolean isNew){
        _isNew = isNew;
    }

    /**
     * Graph files are zip archives: a new graph is a byte copy of its template, never passed
     * through the text processing of the platform's template creation.
     */
    @Override
    protected DataObject handleCreateFromTemplate(DataFolder df, String name) throws IOException {
        // The template is this object's own primary file.
        FileObject template = getPrimaryFile();
        if (name == null) {
            // With no name given, a name not yet used in the target folder is derived from the
            // template's name and extension.
            name = FileUtil.findFreeFileName(df.getPrimaryFile(), template.getName(), template.getExt());
        }
        return DataObject.find(FileUtil.copyFile(template, df.getPrimaryFile(), name));
    }

    @Override
    protected Node createNodeDelegate() {
        // Leaf node sharing the cookie-set lookup, so the editor and any current save cookie are
        // visible through the node.
        return new DataNode(this, Children.LEAF, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // Because the lookup is the live cookie-set lookup, adding or removing a cookie changes
        // what callers find immediately; getSaveCookie and the title's suffix providers rely on
        // this.
        return getCookieSet().getLookup();
    }

    /**
     * Synchronized, so concurrent callers cannot load the same graph twice. On IOException an
     * error dialog is queued, the editor is closed later on the event thread, and null is
     * returned. _loaded stays false, so a later call tries to load again.
     */
    @Override
    public synchronized GraphID getOrLoadGraph() {
        if(!_loaded){
            // These events are fired before loading and are not matched by a loaded event if
            // loadGraphImpl throws.
            GraphLifeCycleManager.getDefault().fireGraphOpening(_graphID);
            GraphLifeCycleManager.getDefault().fireGraphLoading(_graphID);
            try {
                loadGraphImpl(_graphID);
                onGraphLoaded();
            } catch (final IOException ex) {
                NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                nd.setTitle("Error loading graph");
                DialogDisplayer.getDefault().notifyLater(nd);
                NormalException.logStackTrace(ex);

                //close editor
                SwingUtilities.invokeLater(() -> _editor.close());
                return null;
            }
        }
        return _graphID;
    }

    @Override
    public boolean isLoaded() {
        return _loaded;
    }

    @Override
    public synchronized GraphID getGraphID() {
        return _graphID;
    }

    /**
     * initGraph runs after loadGraphImpl, so changes made while loading never reach the
     * modification listener. Any earlier scheduler is released before a new one is created, so two
     * never run for this object. updateBackupData needs the new scheduler, so it must come after
     * creation and before the schedule starts.
     */
    @Override
    public void onGraphLoaded() {
        initGraph();
        
        _loaded = true;
        GraphLifeCycleManager.getDefault().fireGraphLoaded(_graphID);

        if(backupScheduler != null) {
            backupScheduler.release();
            backupScheduler = null;
        } 

        backupScheduler = BackupRegistry.getDefault().createBackupScheduler(_graphID , _fileType);
        updateBackupData();
        backupScheduler.startBackupSchedule();
    }

    /**
     * If the store lookup throws, the listener stays attached and the store stays open. The closed
     * event still fires and _loaded is still reset.
     */
    @Override
    public void onGraphClosed() {
        if(backupScheduler != null) {
            backupScheduler.release();
            backupScheduler = null;
        }
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID );
            GraphDataStore dataStore = graphStore.getGraphDataStore();
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphLayoutStore layoutStore = graphStore.getGraphLayoutStore();
            dataStore.removePropertyChangeListener(_listener);
            structureStore.removePropertyChangeListener(_listener);
            layoutStore.removePropertyChangeListener(_listener);
            graphStore.close(true);
            _listener = null;
            
        } catch (GraphStoreException ex) {
            NormalException.logStackTrace(ex);
        }
        GraphLifeCycleManager.getDefault().fireGraphClosed(_graphID);
        _loaded = false;
    }

    /**
     * Sets up a freshly loaded graph: change tracking, creation date, undo state, and finally an
     * unmodified state.
     */
    private void initGraph() {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID );
            GraphDataStore dataStore = graphStore.getGraphDataStore();
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphLayoutStore layoutStore = graphStore.getGraphLayoutStore();

            // A change to any of the three stores, layout-only ones included, marks the graph
            // modified.
            _listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setModified(true);
                }
            };

            dataStore.addPropertyChangeListener(_listener);
            structureStore.addPropertyChangeListener(_listener);
            layoutStore.addPropertyChangeListener(_listener);

            if (_isNew) {
                GraphMetadataManager.getDefault().get(_graphID).setCreated(new Date());
                _isNew = false;
            }

            UndoRedoManager undoRedoManager = UndoRedoManager.getDefault();
            // An existing undo manager for this ID is reused; one is created only when none
            // exists.
            if (undoRedoManager.get(_graphID) == null) {
                undoRedoManager.create(_graphID);
            }
            // Cleared last, so the graph opens unmodified even if setup triggered store events.
            setModified(false);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Acts only on a real change. For example, going from false to true sets the flag, adds the
     * save cookie, and rebuilds the title with " *" in bold. removeSaveCookie calls back into this
     * method, but by then isModified() already matches, so the inner call returns at once.
     */
    @Override
    public void setModified(boolean modified) {
        if (isModified() != modified) {
            super.setModified(modified);
            if (modified) {
                addSaveCookie();
            } else {
                removeSaveCookie();
            }
            updateDisplayName();
        }
    }

    private void addSaveCookie() {
        // Prevents a second save cookie being added when one is already present.
        if (getSaveCookie() == null) {
            getCookieSet().add(_saveCookie);
        }
    }

    private void removeSaveCookie() {
        SaveCookie save = getSaveCookie();
        if (save != null) {
            getCookieSet().remove(save);
            setModified(false);
        }
    }

    private SaveCookie getSaveCookie() {
        // Finds any SaveCookie in the cookie set, including one added through addCookie, not only
        // _saveCookie.
        return getLookup().lookup(SaveCookie.class);
    }

    public void addCookie(Node.Cookie cookie) {
        getCookieSet().add(cookie);
        
    }
    
    public void removeCookie(Node.Cookie cookie){
        getCookieSet().remove(cookie);
    }
    
    /**
     * Subclasses fill the store for graphID. An IOException here leads to the error dialog and the
     * editor closing in getOrLoadGraph.
     */
    protected abstract void loadGraphImpl(GraphID graphID) throws IOException;

    public abstract void saveGraph(GraphID graphID, OutputStream out, ProgressHandle progress, AtomicBoolean cancelled, GraphFileType glf) throws IOException;

    public abstract void saveGraph(GraphID graphID, ZipFile zip, ZipParameters params, ProgressHandle progress, AtomicBoolean cancelled, GraphFileType glf) throws IOException;

    /**
     * Only stored and returned in this class.
     */
    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public GraphFileType getFileType() {
        return _fileType;
    }

    /**
     * The type supplies the extension used by both rename methods and the type given to the next
     * backup scheduler.
     */
    public void setFileType(GraphFileType fileType) {
        _fileType = fileType;
    }

    public void setDisplayNameColor(Color color) {
        // compareObjects handles null, so the title is rebuilt only when the color actually
        // changes, including to or from null.
        if (!Utilities.compareObjects(color, _displayNameColor)) {
            _displayNameColor = color;
            updateDisplayName();
        }
    }

    public Color getDisplayNameColor() {
        return _displayNameColor;
    }

    /**
     * Builds the title in a fixed order: cloud icon, suffixes, modified marker and bold, read-only
     * tag, colour, and finally the skeleton wrapper. For example, a modified non-cloud graph
     * "case" with one suffix "x" becomes the bold text "case - x *". Empty or null suffixes are
     * skipped.
     */
    public String getHTMLDisplayName() {
        String htmlTitle = getName();
        CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
        if(cloudGraphRegistry.isCloudGraph(_graphID)) {
            // An editable cloud graph gets the normal icon colour; a read-only cloud graph or a
            // cloud version gets the disabled colour.
            if(cloudGraphRegistry.isEditable(_graphID)) {
                htmlTitle = HtmlUtils.addColor("☁ ", _cloudIconColour) + htmlTitle;
            } else {
                htmlTitle = HtmlUtils.addColor("☁ ", _cloudIconDisabledColour) + htmlTitle;
            }
        } else if(cloudGraphRegistry.isVersionOfCloudGraph(_graphID)) {
            htmlTitle = HtmlUtils.addColor("☁ ", _cloudIconDisabledColour) + htmlTitle;
        }
        Collection<? extends GraphNameSuffixProvider> suffixProviders = getLookup().lookupAll(GraphNameSuffixProvider.class);
        for (GraphNameSuffixProvider suffixProvider : suffixProviders) {
            String suffix = suffixProvider.getGraphNameSuffix();
            if (!StringUtilities.isNullOrEmpty(suffix)) {
                htmlTitle = String.format("%s - %s", htmlTitle, suffix);
            }
        }
        if (isModified()) {
            htmlTitle += " *";
            htmlTitle = HtmlUtils.makeBold(htmlTitle);
        }
        // The read-only label appears in the same two cases that get the disabled icon colour.
        if(cloudGraphRegistry.isCloudGraph(_graphID) && !cloudGraphRegistry.isEditable(_graphID)) {
            htmlTitle += " · " + HtmlUtils.makeItalic("Read only");
        } else if(cloudGraphRegistry.isVersionOfCloudGraph(_graphID)) {
            htmlTitle += " · " + HtmlUtils.makeItalic("Read only");
        }
        if (_displayNameColor != null) {
            // The colour wraps the whole title, including the icon and labels added above.
            htmlTitle = HtmlUtils.addColor(htmlTitle, _displayNameColor);
        }
        htmlTitle = HtmlUtils.addSkeleton(htmlTitle);
        return htmlTitle;
    }

    public void updateDisplayName() {
        _editor.updateHTMLTitle(getHTMLDisplayName());
    }

    /**
     * Relies on backupScheduler being set, which holds only between onGraphLoaded and
     * onGraphClosed. FileUtil.toFile gives null for a file that is not on local disk.
     */
    public void updateBackupData(){
        backupScheduler.setGraphName(getName());
        FileObject primaryFile = getPrimaryFile();
        File toFile = FileUtil.toFile(primaryFile);
        backupScheduler.setGraphFile(toFile);
    }

    public boolean canFreeze() {
        return _canFreeze;
    }

    public void setCanFreeze(boolean canFreeze) {
        // Fires only on an actual change; the old value passed is the negation of the new one.
        if (_canFreeze != canFreeze) {
            _canFreeze = canFreeze;
            firePropertyChange(PROP_CAN_FREEZE, !_canFreeze, _canFreeze);
        }
    }
    /**
     * Renames under a file lock, always using the current file type's extension. With findFreeName
     * set, a name unused in the parent folder replaces the requested one. The title and backup
     * data are refreshed and the chosen name is returned even when no lock was obtained and
     * nothing was renamed.
     */
    public String renamePrimaryFile(String name, boolean findFreeName) throws IOException {
        FileObject primaryFile = getPrimaryFile();

        String freeName = name;
        try (FileLock lock = primaryFile.lock()) {
            if(lock != null) {
                FileObject parent = primaryFile.getParent();

                String ext = getFileType().getExtension();

                if (findFreeName) {
                    freeName = FileUtil.findFreeFileName(parent, name, ext);
                }

                primaryFile.rename(lock, freeName, ext);
            }
        }

        updateDisplayName();
        updateBackupData();
        return freeName;
    }
    
    protected FileObject handleRename(String name) throws IOException {
        // The extension comes from the file type, not the current file, so a changed type also
        // changes the extension on rename. When the full name with extension is unchanged, the
        // rename is skipped.
        try (FileLock lock = getPrimaryEntry().takeLock()) {
            if (lock != null) {
                String ext = getFileType().getExtension();
                FileObject primaryFile = getPrimaryFile();

                String oldNameExt = primaryFile.getNameExt();

                String newNameExt = name + "." + ext;
                if (!newNameExt.equals(oldNameExt)) {
                    getPrimaryFile().rename(lock, name, ext);
                }
            }
        }
        return getPrimaryFile();
    }

    /**
     * Saves only when modified, by delegating to the editor support. toString gives the primary
     * file's name without extension.
     */
    private class SaveCookieImpl implements SaveCookie {
        @Override
        public void save() throws IOException {
            if (isModified()) {
                _editor.save();
            }
        }

        @Override
        public String toString() {
            return getPrimaryFile().getName();
        }
    }
}
