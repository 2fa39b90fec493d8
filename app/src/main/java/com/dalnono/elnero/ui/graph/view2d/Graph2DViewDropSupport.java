/*
 * Handles drag-and-drop onto a 2D graph view. While a drag hovers, a dragged palette node, file
 * list or text becomes temporary preview entities laid out in a grid under the cursor; over an
 * existing node, the drag instead offers to attach files or append a note. The preview lives in
 * _entities, with _attachments and _dropFilesBase64Empty, across drag events, and
 * removeTempEntities clears it on exit, on a rejected drop and at commit. On drop, after a
 * rate-limited license check and an optional graph-size limit, the preview is removed and re-added
 * as one undoable transaction batch that keeps its hovered bounds. A registered global drop
 * handler takes precedence in both drag and drop, and on Mac the preview is built only at drop
 * time.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.manager.palette.FavouriteEntities;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeNameValidatorLogger;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.PlaceLabelsAction;
import com.dalnono.elnero.ui.graph.analytics.AddEntityOnGraphEvent;
import com.dalnono.elnero.ui.graph.nodes.AddAttachmentsAction;
import com.dalnono.elnero.ui.graph.nodes.NewGraphOrTempStructureChanges;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainterAnimatorRegistry;
import com.dalnono.elnero.util.EntityLimitNotifier;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.dnd.ElneroGlobalDropHandler;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.loaders.DataFolder;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.D;
import dalrarel.A.A.G;
import dalrarel.A.A.Y;
import dalrarel.A.I.K;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

class Graph2DViewDropSupport implements DropTargetListener {
    /**
     * Minimum gap between real license checks in validateLicense: 5 minutes gives 5 * 60000 =
     * 300000 ms.
     */
    private final static int MINUTES_BETWEEN_CHECKS = 5;
    private final static int MILLIS_BETWEEN_CHECKS = MINUTES_BETWEEN_CHECKS * 60000;
    private static final boolean USE_ENTITY_CONVERTERS = false;

    private final U _view;
    /**
     * Starts at 0, so the first drop is far past the gap and always triggers a real license check.
     */
    private long _lastLicenseCheck = 0;
    /**
     * Preview entities of the current drag; null when no preview exists. Shared by the drag, exit
     * and drop paths and set back to null whenever the preview is removed or committed.
     */
    private Collection<ElneroEntity> _entities;
    /**
     * Maps each document entity created from a dropped file to that file, so the committed drop
     * can attach it; only filesFlavorToEntities fills it.
     */
    private Map<ElneroEntity, File> _attachments;
    /**
     * Handed to AttachmentUtils while file entities are built, and shown to the user after the
     * drop when it is not empty.
     */
    private List<String> _dropFilesBase64Empty;
    
    public Graph2DViewDropSupport(U view) {
        _view = view;
    }

    /**
     * Enter, over and action-change all share onDragOver, so the preview follows every drag
     * movement.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        onDragOver(dtde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        onDragOver(dtde);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        onDragOver(dtde);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // removeTempEntities iterates _entities, so it is only called when a preview exists.
        if(_entities != null) {
            removeTempEntities();
        }
    }
    
    @Override
    public void drop(DropTargetDropEvent dtde) {
        onDrop(dtde);
    }
    
    private void onDragOver(DropTargetDragEvent dtde) {
        // On Mac every drag is accepted without building a preview, and onDrop calls updateDragged
        // once at the drop point; elsewhere the drag is accepted only when updateDragged finds
        // something usable.
        if(Utilities.isMac() || updateDragged(dtde.getTransferable(), dtde.getLocation()))
            dtde.acceptDrag(dtde.getDropAction());
        else
            dtde.rejectDrag();
    }
    
    /**
     * Decides whether the transferable can be dropped at location and keeps the preview in step. A
     * global handler wins first; then a node for copy becomes one entity; otherwise a hit on a
     * foreign node offers attach or note and discards the preview; otherwise files or text become
     * entities. Any remaining preview is finally moved under the cursor.
     */
    private boolean updateDragged(Transferable t, Point location) {
        boolean allow = false;

        if (ElneroGlobalDropHandler.getInstance().allowDrop(t)) {
            allow = true;
        }else{
            // NodeTransfer.node yields null when no node is offered for copy, which sends control
            // to the file and text branch.
            Node node = NodeTransfer.node(t, NodeTransfer.COPY);
            Collection<ElneroEntity> newEntities = null;
            if(node != null) {
                // Folder nodes are ignored, and the entity is built only on the first event of a
                // drag; later events just move the existing preview.
                if(!(node instanceof DataFolder.FolderNode) && _entities == null) {
                    ElneroEntity e = createEntity(node);
                    if(e != null) {
                        newEntities = new ArrayList<>();
                        newEntities.add(e);
                    }
                }
            } else {
                MC hitInfo = getHitInfo(location);
                if(hasHitNode(hitInfo)) {
                    boolean created = false;
                    // Moving onto a foreign node discards the preview; created records that
                    // transition, and the status text is only set then.
                    if(_entities != null) {
                        removeTempEntities();
                        created = true;
                    }
                    // getFiles returns null when only directories were dragged, so such a drag is
                    // refused over a node.
                    if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        List<File> files = getFiles(t);
                        if(files != null) {
                            if(created) {
                                StatusDisplayer.getDefault().setStatusText("Drop to attach files...");
                            }
                            allow = true;
                        }
                    } else if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        if(created) {
                            StatusDisplayer.getDefault().setStatusText("Drop to append note...");
                        }
                        allow = true;
                    }
                } else {
                    // Conversion runs only while no preview exists, so files or text are converted
                    // once per drag and not on every mouse move. When a file list is present the
                    // string flavor is not tried.
                    if(_entities == null || _entities.isEmpty()) {
                        if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                            newEntities = filesFlavorToEntities(t);
                        } else if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            newEntities = stringFlavorToEntities(t);
                        }
                        if(newEntities != null) {
                            StatusDisplayer.getDefault().setStatusText("Drop to create new entities...");
                        }
                    }
                }
            }

            if(newEntities != null) {
                GraphID graphID = getGraphID();
                // The static allowModifications flag is switched off only around the add call,
                // then the new entities get their attachments handled, are selected and become the
                // preview.
                MainEntityPainterAnimatorRegistry.allowModifications = false;
                NewGraphOrTempStructureChanges.addEntities(graphID, newEntities, true, false);
                MainEntityPainterAnimatorRegistry.allowModifications = true;
                updateAttachments(newEntities);
                select(newEntities);
                _entities = newEntities;
            }
            
            // Any non-empty preview, including one built on an earlier event, makes the drag
            // allowed and is re-centred on the current location.
            if(_entities != null && !_entities.isEmpty()) {
                allow = true;
                
                updateCenters(location);
            }
        }
        
        return allow;
    }

    private GraphID getGraphID() {
        return GraphViewManager.getDefault().getGraphID(_view.getGraph2D());
    }

    /**
     * Returns null when the registry throws GraphStoreException, after printing the trace; callers
     * get no other signal.
     */
    private GraphStore getGraphStore() {
        GraphStore graphStore = null;
        try {
            GraphID graphID = getGraphID();
            GraphStoreRegistry graphStoreRegistry = GraphStoreRegistry.getDefault();
            graphStore = graphStoreRegistry.forGraphID(graphID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return graphStore;
    }
    
    /**
     * Re-puts the existing file mapping for each entity that already has one; entities without a
     * mapping, or a null _attachments, are left untouched.
     */
    private void updateAttachments(Collection<ElneroEntity> newEntities) {
        for (ElneroEntity newEntity : newEntities) {
            if(_attachments != null) {
                File attachment = _attachments.get(newEntity);
                if(attachment != null) {
                    _attachments.remove(newEntity);
                    _attachments.put(newEntity, attachment);
                }
            }
        }
    }
    
    /**
     * Gives the IDs of the entities to the graph's selection, so the preview appears selected
     * while dragging.
     */
    private void select(Collection<ElneroEntity> newEntities) {
        GraphID graphID = getGraphID();
        GraphSelection graphSelection = GraphSelection.forGraph(graphID);
        Set ids = GraphStoreHelper.getIds(newEntities);
        graphSelection.setSelectedModelEntities(ids);
    }
    
    /**
     * Runs in a fixed order: license check, graph-size limit, accepting the drop, then one of
     * three paths (global handler, committing the preview, or acting on the hit node), and finally
     * completing the drop and refocusing. Both rejections remove any preview and return before
     * acceptDrop, so no temporary entities stay in the graph.
     */
    private void onDrop(DropTargetDropEvent dtde) {
        if(!validateLicense()) {
            if(_entities != null) {
                removeTempEntities();
            }

            NotifyDescriptor nd = new NotifyDescriptor.Message(
                    "You have to activate Elnero before you can create a graph " +
                    "(alternatively please check your network and proxy settings).",
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
            return;
        }
        
        LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(false);
        boolean checkGraphSize = false;
        // In isElneroIdMode the size limit applies unless isLargeGraph allows it; in other modes
        // it applies when the license is invalid or not online.
        if(licenseMode.isElneroIdMode()) {
            if(!ElneroIdProductRestrictions.isLargeGraph(licenseMode))
                checkGraphSize = true;
        } else {
            if(!licenseMode.isLicenseValid() || !licenseMode.isOnline())
                checkGraphSize = true;
        }
        
        if(checkGraphSize) {
            SA graph = _view.getGraph2D();
            // graph.Ê() is compared with the limit from LicenseFeatures; above it, the preview is
            // dropped and every EntityLimitNotifier in the default Lookup is told, and nothing is
            // added.
            if(graph.Ê() > LicenseFeatures.getGraphSizeLimit(licenseMode)) {
                if(_entities != null) {
                    removeTempEntities();
                }

                for(EntityLimitNotifier notifier : Lookup.getDefault().lookupAll(EntityLimitNotifier.class)) {
                    notifier.notifyLimitExceeded();
                }
                
                return;
            }
        }
        
        SA graph = _view.getGraph2D();

        // Accepted as copy-or-move before any path reads the transferable's data.
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        
        Transferable t = dtde.getTransferable();
        boolean canDrop = true;
        // On Mac no preview exists yet, so it is built here; a false result skips both the global
        // handler and the commit path and falls through to the node-hit branch.
        if(Utilities.isMac()) {
           canDrop = updateDragged(t, dtde.getLocation());
        }

        if(canDrop && ElneroGlobalDropHandler.getInstance().handleDrop(t)) {
            // Globally handled drop
            dtde.dropComplete(true);
            return;
        } else if(canDrop && _entities != null) {
            // Commit path: the preview is recorded as favourites, its file attachments are added,
            // and then it is turned into real entities.
            AddEntityOnGraphEvent.send();

            FavouriteEntities.getInstance().addElneroEntities(_entities);

            StatusDisplayer.getDefault().setStatusText(_entities.size() + " entities created");

            if(_attachments != null) {
                AddAttachmentsAction aa = SystemAction.get(AddAttachmentsAction.class);
                aa.perform(_attachments);
            }
            
            // Null for palette or text drops, since only filesFlavorToEntities creates the list.
            if(_dropFilesBase64Empty!=null && !_dropFilesBase64Empty.isEmpty()){
                //we created some empty entities, let user know.
                AttachmentUtils.showEmptyBase64EntityPropsCreated(_dropFilesBase64Empty);
            }
            
            D modelGraph = graph;
            
            // The leading %s pairs with the two words passed to SimilarStrings, giving the texts
            // used for the batch.
            String description = "%s " + GraphTransactionHelper.getDescriptionForEntities(modelGraph, _entities, true);
            SimilarStrings descriptions = new SimilarStrings(
                    description,
                    "Drag & drop", "Delete" //NOI18N
            );
            
            Set entityIDs = GraphStoreHelper.getIds(_entities); //the entities will be changed, so this must come before the transactions
            // Centers are read from the preview nodes while they still exist, so the committed
            // entities land where they were dropped.
            Map<String, Map<EntityID, Point>> allCenters = GraphPositionAndPathHelper.getAllCenters(modelGraph, entityIDs);
            GraphTransaction transaction = GraphTransactions.addEntities(_entities, allCenters, true);
            
            GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true, transaction);
            GraphID graphID = GraphIDProvider.forGraph(modelGraph);
            try {
                GraphStoreRegistry graphStoreRegistry = GraphStoreRegistry.getDefault();
                GraphStore graphStore = graphStoreRegistry.forGraphID(graphID);
                // beginUpdate and endUpdate bracket both the preview removal and the re-adding
                // batch; the finally makes endUpdate run even if the transactions throw.
                graphStore.beginUpdate();
                try {
                    // Must run before doTransactions, because the batch re-adds the same entity
                    // IDs; it returns each preview node's bounds just before removal and nulls
                    // _entities, which is why the IDs and batch were built earlier.
                    Map<EntityID, K> cachedRects = removeTempEntities();
                    
                    //Add the entities transactionally
                    GraphTransactorRegistry transactorRegistry = GraphTransactorRegistry.getDefault();
                    transactorRegistry.get(graphID).doTransactions(batch);
                    
                    // Gives each newly created node, looked up by the same ID, the bounds its
                    // preview node had.
                    restorePositions(graph, cachedRects);
                } finally {
                    graphStore.endUpdate();
                }
                
                // Select nodes
                GraphSelection.forGraph(graphID).setSelectedModelEntities(entityIDs);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            
            // Cleared here too because removeTempEntities never runs when the registry lookup
            // throws GraphStoreException.
            _entities = null;
            _attachments = null;
            _dropFilesBase64Empty = null;
            // Label placement runs over the whole graph after the commit and is skipped if the
            // action cannot be found.
            PlaceLabelsAction plAction = SystemAction.get(PlaceLabelsAction.class);
            if(plAction != null) {
                plAction.perform(graph, null);
            }
        }
        else {
            // Reached when no global handler took the drop and no preview was committed. If the
            // point hits a node that maps to an entity, text is appended to its notes, or else
            // files are attached; text wins when both flavors are offered.
            ElneroEntity entity = null;
            MC hitInfo = getHitInfo(dtde.getLocation());
            if(hitInfo.B()) {
                Y yNode = hitInfo.V();
                entity = nodeToEntity(yNode);
            }
            
            if(entity != null) {
                if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    appendNote(t, entity);
                    StatusDisplayer.getDefault().setStatusText("Note added");
                } else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    int attachmentsAdded = dropFiles(t, entity);
                    StatusDisplayer.getDefault().setStatusText(attachmentsAdded + " files attached");
                }
            }
        }
        
        // Reported complete on every path that gets this far, including when no node was hit.
        dtde.dropComplete(true);
        
        
        // Activates the topmost graph editor and gives this view keyboard focus again after the
        // drop.
        GraphEditorRegistry.getDefault().getTopmost().requestActive();
        _view.requestFocusInWindow();
    }
    
    /**
     * Expects a node for every cached ID, which holds because it runs right after the batch
     * re-added them; each node gets graph.A with the bounds and with bounds.ã().
     */
    private void restorePositions(SA graph, Map<EntityID, K> cachedRects) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (Map.Entry<EntityID, K> entry : cachedRects.entrySet()) {
            EntityID entityID = entry.getKey();
            K bounds = entry.getValue();
            Y yNode = wrapper.node(entityID);
            graph.A(yNode, bounds);
            graph.A(yNode, bounds.ã());
        }
    }
    
    /**
     * Converts the view point to world coordinates and lays the preview out in a grid from there,
     * in the iteration order of _entities; the wrapper update groups the moves and updateView runs
     * in the finally even if a move fails.
     */
    private void updateCenters(Point location) {
        SA graph = _view.getGraph2D();
        
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        wrapper.beginUpdate();
        try {
            double x = _view.toWorldCoordX(location.x);
            double y = _view.toWorldCoordY(location.y);
            
            Point2D.Double[] centers = calculateCenters(_entities.size(), x, y);
            int i = 0;
            for (ElneroEntity e : _entities) {
                Y yNode = wrapper.node(e.getID());
                graph.D(yNode, centers[i].x, centers[i].y);
                i++;
            }
        }finally{
            wrapper.endUpdate();
            _view.updateView();
        }
    }
    
    private void applyCenters(Map<EntityID, Point> centers) {
        GraphStore graphStore = getGraphStore();
        GraphLayoutWriter writer = graphStore.getGraphLayoutStore().getLayoutWriter();
        try {
            writer.setCenters(centers);
        } catch(GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Parsing is left to the EntityStringConverter found in the default Lookup; a read failure is
     * printed and gives null, and a null result means no preview.
     */
    private Collection<ElneroEntity> stringFlavorToEntities(Transferable t) {
        Collection<ElneroEntity> entities = null;
        try {
            String data = (String) t.getTransferData(DataFlavor.stringFlavor);
            EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
            entities = converter.convert(data);
        } catch (UnsupportedFlavorException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return entities;
    }
    
    /**
     * Builds one document entity per remaining file and maps it to its file, starting fresh
     * _attachments and _dropFilesBase64Empty for this drag. An exception on any file makes the
     * whole call return null, so no preview is built.
     */
    private List<ElneroEntity> filesFlavorToEntities(Transferable t) {
        try {
            List<File> files = getFiles(t);
            if(files == null)
                return null;
            
            List<ElneroEntity> entities = new ArrayList<>(files.size());
            _attachments = new HashMap<>(files.size());
            _dropFilesBase64Empty=new ArrayList<>();
            for (File file : files) {
                ElneroEntity document = createDocumentEntity(file);
                entities.add(document);
                _attachments.put(document, file);
            }
            return entities;
        } catch (TypeInstantiationException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    /**
     * The type is "elnero.Image" for files that can be shown as a base64 image, otherwise
     * "elnero.File". If the created entity comes back as "elnero.Unknown", the same type is
     * instantiated once more. If the entity has no "description" property, one is added and made
     * both the value and the display value. The file name becomes the value and the canonical path
     * becomes the notes.
     */
    private ElneroEntity createDocumentEntity(File file) throws IOException, TypeInstantiationException {
        GraphID graphID = getGraphID();
        ElneroEntity entity = null;
        String type = "elnero.File";
        if(ImageUtils.canDisplayBase64Image(file)) {
            type = "elnero.Image";
            entity = EntityFactory.forGraphID(graphID).createInstance(type, false, true);
        }
        
        if(entity == null || "elnero.Unknown".equals(entity.getTypeName()))
            entity = EntityFactory.forGraphID(graphID).createInstance(type, false, true);
        
        PropertyDescriptor property = entity.getProperties().get("description");
        if(property == null) {
            property = new DisplayDescriptor(String.class, "description", "Description");
            entity.addProperty(property);
            entity.setValueProperty(property);
            entity.setDisplayValueExpression(property.getName());
        }
        // The file name goes into the existing or newly added description property;
        // getCanonicalPath may throw IOException, which filesFlavorToEntities catches.
        entity.setValue(property, file.getName());
        entity.setNotes(file.getCanonicalPath());
        
        AttachmentUtils.addBase64PropToDropOrAttachFile(entity, false, file, _dropFilesBase64Empty);
        
        return entity;
    }
    
    /**
     * True when the point hits a node that is not part of the preview. Without a preview any hit
     * counts; with one, its own nodes usually lie under the cursor because the preview follows it,
     * so the hit list from hitInfo.L() is walked and only a node outside the preview counts.
     */
    private boolean hasHitNode(MC hitInfo) {
        if(hitInfo.B()) {
            if(_entities == null || _entities.isEmpty())
                return true;
            
            SA graph = _view.getGraph2D();
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
            
            G nc = hitInfo.L();
            while(nc.ok()) {
                Object obj = nc.current();
                if(obj instanceof Y) {
                    Y hitNode = (Y) obj;
                    boolean found = false;
                    for (ElneroEntity entity : _entities) {
                        if(hitNode.equals(wrapper.node(entity.getID()))) {
                            found = true;
                            break;
                        }
                    }

                    if(!found)
                        return true;
                }
                nc.next();
            }
        }
        return false;
    }
    
    /**
     * Captures each preview node's bounds by entity ID, removes all preview entities through
     * GraphStoreWriter and clears the three drag fields. Needs a non-null _entities; every caller
     * checks that or runs it only on the commit path.
     */
    private Map<EntityID, K> removeTempEntities() {
        Map<EntityID, K> rects = new HashMap<>();
        SA graph = _view.getGraph2D();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        for (ElneroEntity entity : _entities) {
            EntityID id = entity.getID();
            Y yNode = wrapper.node(id);
            K bounds = graph.M(yNode);
            rects.put(id, bounds);
        }

        GraphID graphID = getGraphID();
        GraphStoreWriter.removeEntities(graphID, GraphStoreHelper.getIds(_entities));
        
        _entities = null;
        _attachments = null;
        _dropFilesBase64Empty=null;
        
        return rects;
    }
    
    /**
     * Example: notes "a" and text "b" give "a\nb"; null or empty notes become just "b". The change
     * goes through a transaction only when the notes differ, keeping the entity's current
     * show-notes flag.
     */
    private void appendNote(Transferable t, ElneroEntity targetEntity) {
        try {
            String data = (String) t.getTransferData(DataFlavor.stringFlavor);
            String oldNotes = targetEntity.getNotes();
            String newNotes = oldNotes;
            if(newNotes != null && !newNotes.isEmpty())
                newNotes += "\n" + data;
            else
                newNotes = data;
            
            if(!Utilities.compareObjects(oldNotes, newNotes)) {
                GraphTransactionHelper.doChangeNotes(_view.getGraph2D(), 
                        Collections.singleton(targetEntity), newNotes, targetEntity.isShowNotes());
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Attachments are added to a clone of the target, and doEntityChanged receives the target as
     * the before state and the clone as the after state. Returns the number of files attached, or
     * 0 when none remain after directories are removed.
     */
    private int dropFiles(Transferable t, ElneroEntity targetEntity) {
        List<File> files = getFiles(t);
        if(files != null && files.size() > 0) {
            ElneroEntity newEntity = targetEntity.createClone();
            AddAttachmentsAction aa = SystemAction.get(AddAttachmentsAction.class);
            aa.perform(newEntity, files);
            
            SA graph = _view.getGraph2D();
            GraphID graphID = GraphIDProvider.forGraph(graph);
            // For 3 files the template becomes "%s 3 attachments %s <entities>", for one "%s
            // attachment %s <entities>"; the placeholders pair with the Add/to and Remove/from
            // words.
            String description = "%s ";
            int size = files.size();
            if(size > 1) 
                description += size + " attachments";
            else
                description += "attachment";
            
            description += " %s " + GraphTransactionHelper.getDescriptionForEntities(graphID, Collections.singleton(newEntity), true);
            
            SimilarStrings message = new SimilarStrings(
                    description, 
                    new Object[] {"Add", "to"}, //NOI18N
                    new Object[] {"Remove", "from"} //NOI18N
            );
            
            // Modification data for the current graph user is updated only when the clone is not
            // reported as a copy of the target.
            if(!targetEntity.isCopy((ElneroPart) newEntity)) {
                ModifiedHelper.updateModified(GraphUser.getUser(graphID), (ElneroPart) newEntity);
            }
            GraphTransactionHelper.doEntityChanged(graphID, message, targetEntity, newEntity);
            
            return size;
        }
        return 0;
    }
    
    /**
     * A real check runs at most once per MILLIS_BETWEEN_CHECKS and returns true in between. The
     * timestamp is set before checking, so after a failed check the next real check also waits out
     * the full gap.
     */
    private boolean validateLicense() {
        long time = System.currentTimeMillis();
        long delta = time - _lastLicenseCheck;
        if(delta > MILLIS_BETWEEN_CHECKS) {
            _lastLicenseCheck = time;
            return LicenseManager.getDefault().checkLicense(false, false);
        }
        return true;
    }
    
    private ElneroEntity nodeToEntity(Y yNode) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(_view.getGraph2D());
        return wrapper.entity(yNode);
    }
    
    /**
     * Converts view coordinates to world coordinates and takes the hit info from the shared
     * HitInfoCache.
     */
    private MC getHitInfo(Point point) {
        MC hitInfo = HitInfoCache.getDefault().getOrCreateHitInfo(_view, _view.toWorldCoordX(point.x), 
                _view.toWorldCoordY(point.y), false, 1);
        return hitInfo;
    }
    
    /**
     * Instantiates the entity from the spec in the node's lookup and then logs any invalid
     * property names; on TypeInstantiationException it prints the trace and returns null, so no
     * preview is made.
     */
    private ElneroEntity createEntity(Node node) {
        ElneroEntitySpec spec = node.getLookup().lookup(ElneroEntitySpec.class);

        ElneroEntity entity = null;
        try {
            GraphID graphID = getGraphID();
            entity = EntityFactory.forGraphID(graphID).createInstance(spec, true, true);
            checkPropertyNames(spec, graphID);
        } catch (TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }
        return entity;
    }

    /**
     * Passes each property name of the spec, with its display name, type name and graph ID text
     * (null without a graph ID), to the validator logger.
     */
    private void checkPropertyNames(ElneroEntitySpec entitySpec, GraphID graphID) {
        TypeNameValidatorLogger typeNameValidator = TypeNameValidatorLogger.getDefault();
        String eDisplayName = entitySpec.getDisplayName();
        String eTypeName = entitySpec.getTypeName();
        DisplayDescriptorCollection displayDescriptors = entitySpec.getProperties();
        displayDescriptors.stream().map((p) -> p.getName()).forEachOrdered((pName) -> {
            typeNameValidator.handleIfInvalid(eDisplayName, eTypeName, pName, graphID==null ? null : graphID.toString());
        });
    }
    
    /**
     * Returns the dropped files with directories removed, or null when none remain or the data
     * can't be read; callers treat null as no files.
     */
    private List<File> getFiles(Transferable t) {
        try {
            List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
            fileList = FileUtilities.removeDirectories(fileList);
            if (fileList == null || fileList.isEmpty()) {
                return null;
            }
            return fileList;
        } catch (UnsupportedFlavorException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }
    
    /**
     * Places count points in a square grid, row by row, 120 world units apart, starting at the
     * cursor. Example: count 5 gives extent ceil(sqrt 5) = 3 and fills (x,y), (x+120,y),
     * (x+240,y), (x,y+120), (x+120,y+120); the other four cells are counted but not stored. Count
     * 0 gives an empty array.
     */
    private Point2D.Double[] calculateCenters(int count, double startX, double startY) {
        int density = 120;
        
        int extent = (int)Math.ceil(Math.sqrt(count));
        int counter = 0;
        Point2D.Double[] centers = new Point2D.Double[count];
        double y = startY;
        for(int i = 0; i < extent; i++) {
            double x = startX;
            for(int j = 0; j < extent; j++) {
                if(counter < centers.length)
                    centers[counter] = new Point2D.Double(x, y);
                counter++;
                x += density;
            }
            y += density;
        }
        return centers;
    }
}
