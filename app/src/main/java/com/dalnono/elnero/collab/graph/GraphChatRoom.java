/*
 * Keeps a local graph in step with a collaboration chat session. Received payloads are decoded by
 * type string and applied to the graph, its entity, link and icon registries, its layout and its
 * collection settings. Local graph edits, layout changes, collection settings changes and graph
 * log messages are turned into outgoing payloads. Received payloads are held in a queue until
 * initializationComplete, then processed in a fixed type order, with transactions, layouts and
 * collection settings handed to runInEDTLater. Three _doing flags mark when the room itself
 * changes the graph, so its own listeners do not send those changes back. The inner
 * GraphProviderImpl, installed by setGraphDataObject, builds snapshots and merges or replaces the
 * graph for the connection controller.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.conn.ConnectionException;
import com.dalnono.elnero.chatapi.conn.ConnectionInfo;
import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusEvent;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusListener;
import com.dalnono.elnero.chatapi.msg.ChatMessagePropagator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.Participant;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.graph.serialization.CollaborationSerializationException;
import com.dalnono.elnero.collab.graph.serialization.CollectionSettingsSerializer;
import com.dalnono.elnero.collab.graph.serialization.CollectionSettingsStub;
import com.dalnono.elnero.collab.graph.serialization.EntitySpecSerializer;
import com.dalnono.elnero.collab.graph.serialization.GraphTransactionSerializer;
import com.dalnono.elnero.collab.graph.serialization.LayoutModeSerializer;
import com.dalnono.elnero.collab.graph.serialization.LayoutModeSettings;
import com.dalnono.elnero.collab.graph.serialization.LinkSpecSerializer;
import com.dalnono.elnero.collab.graph.state.ConnectionController;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.collab.ui.ChatFilterSettings;
import com.dalnono.elnero.collab.ui.GraphMessageType;
import com.dalnono.elnero.collab.ui.MessageColors;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphLogListener;
import com.dalnono.elnero.graph.GraphLogger;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.imgfactory.icons.IconResourceRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.compact.IconCollection;
import com.dalnono.elnero.serializers.compact.IconsSerializer;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewRegistry;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.ui.graph.merge.InteractiveGraphMerger;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorListener;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatchFactory;
import com.dalnono.elnero.ui.graph.view2d.NodeEditHook;
import com.dalnono.elnero.ui.graph.view2d.ViewGraphName;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutChangePropagator;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutHelper;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettingsWrapper;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.output.MessageChunk;
import com.dalnono.elnero.util.output.MessageLinkAdapter;
import com.dalnono.elnero.util.output.MessageLinkListener;
import com.dalnono.elnero.util.output.OutputMessage;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;

/**
 * Registered with the current graph transactor in setGraphTransactor, so each batch that
 * transactor completes arrives in transactionsDone, whether it came from a local edit or from
 * applyTransactions.
 */
public class GraphChatRoom extends CollaborationChatRoom implements GraphTransactorListener {

    /**
     * Used only at FINE level, to trace received transaction XML, sent transaction XML and the
     * initial graph XML.
     */
    private static final Logger LOG = Logger.getLogger(GraphChatRoom.class.getName());
    /**
     * Set by setGraphDataObject even when its graph fails to load; read by applyIcon, getIcons,
     * updateTabColor and the provider's merge and replace.
     */
    private GraphDataObject _graphDataObject;
    /**
     * Null until setGraphDataObject finds a loaded graph. Received batches are applied through it,
     * and getGraphID reads the graph ID from it.
     */
    private GraphTransactor _transactor;
    /**
     * True only while applyTransactions applies one received batch, so transactionsDone leaves the
     * resulting events alone.
     */
    private boolean _doingTransaction = false;
    /**
     * Set and cleared inside the scheduled task in applyLayoutChange; read by
     * LayoutChangeListener.
     */
    private boolean _doingLayout = false;
    /**
     * Set and cleared inside the scheduled task in applyCollectionSettings; read by
     * CollectionSettingsListener.
     */
    private boolean _doingCollectionSettings = false;
    /**
     * These three fields hold the only strong references to the weakly registered listeners made
     * in addListeners.
     */
    private PropertyChangeListener _layoutChangeListener;
    private PropertyChangeListener _collectionSettingsListener;
    private GraphLogListener _logListener;
    /**
     * Type names of entity specs that count as already shared in this session: received from
     * peers, sent by sendEntitySpecs, or carried in a snapshot. Every access synchronizes on the
     * set itself.
     */
    private final Set<String> _entitySpecs = new HashSet<>();
    /**
     * Same as _entitySpecs, for link type names; guarded by synchronizing on this set.
     */
    private final Set<String> _linkSpecs = new HashSet<>();
    /**
     * Built in connect and kept across reconnect; null before the first connect, which is why it
     * is read through conflictResolver.
     */
    private TransactionConflictResolver _conflictResolver;
    /**
     * Payloads received before initializationComplete, oldest first. Only read or changed while
     * _initializationLock is held.
     */
    private Queue<PayloadCollection> _payloadQueue;

    /**
     * Set to true once in initializationComplete and never cleared here. Read and written only
     * under _initializationLock.
     */
    private transient boolean _uiActive = false;
    /**
     * Guards _uiActive and _payloadQueue, and is the monitor that the merge waiting thread in
     * mergeImpl waits on.
     */
    private final Object _initializationLock = new Object();
    /**
     * ID of the last received payload whose content was applied. Written by every apply method
     * under _transactionIDLock and copied into each snapshot.
     */
    private String _lastAppliedTransactionID;
    /**
     * Held while received transactions, specs, icons, layouts and collection settings are applied
     * and while a snapshot is built, so the graph a snapshot serializes and the ID it reports
     * match.
     */
    private final Object _transactionIDLock = new Object();

    /**
     * Gives each room its own new ConnectionController, which the superclass receives and
     * getConnectionController later returns.
     */
    public GraphChatRoom() {
        this(new ConnectionController());
    }

    private GraphChatRoom(ConnectionController controller) {
        super(controller);
        // The queue exists from construction, so payloads can be held even if they arrive before
        // setGraphDataObject or initializationComplete.
        _payloadQueue = new LinkedList<>();
    }

    @Override
    public void connect(ConnectionInfo info, ConnectionInitiationCallback cb) throws ConnectionException {
        // The resolver is built from the session info before connecting, so it exists when the
        // first payloads arrive.
        _conflictResolver = createConflictResolver((CollaborationSessionInfo) info);
        // The cast above requires info to be a CollaborationSessionInfo; any other ConnectionInfo
        // fails with ClassCastException before super.connect runs.
        super.connect(info, cb);
    }

    @Override
    public void reconnect(ConnectionInitiationCallback cb) throws ConnectionException {
        // Reconnecting keeps the resolver built by the last connect, with its history; only
        // connect replaces it.
        super.reconnect(cb);
    }

    private TransactionConflictResolver createConflictResolver(CollaborationSessionInfo info) {
        TransactionConflictDetector detector;
        // With detection off the resolver still runs, but with a detector that finds no conflicts.
        if (info.isUseConflictResolver()) {
            detector = new TransactionConflictDetector.Default();
        } else {
            detector = new TransactionConflictDetector.None(); //no conflict detection
        }
        // Conflicts the resolver reports go to LogCallbackHandler, which shows them as warning
        // lines in this room's chat.
        return new TransactionConflictResolver.Default(detector, new LogCallbackHandler());
    }

    /**
     * Empty before connect has run; callers then skip resolving, or apply and send batches as they
     * are.
     */
    private Optional<TransactionConflictResolver> conflictResolver() {
        return Optional.ofNullable(_conflictResolver);
    }

    /**
     * The spec registries, the transaction serializer and the graph ID filters in the listeners
     * all rely on this value.
     */
    public GraphID getGraphID() {
        return _transactor == null ? null : _transactor.getGraphID();
    }
    
    /**
     * Sets _uiActive, drains the queued payloads and wakes threads waiting in mergeImpl, all under
     * one lock so no payload can slip in between the drain and the flag change.
     */
    public void initializationComplete(){
        synchronized(_initializationLock){
            _uiActive = true;
            // Entity specs, link specs and icons are applied inside this call while the lock is
            // held; transactions, layouts and collection settings are only scheduled through
            // runInEDTLater here.
            applyPayloadQueue();
            // Wakes the waiting thread started by mergeImpl, which then sees _uiActive as true and
            // leaves its loop.
            _initializationLock.notifyAll();
        }
    }
    
    private void applyPayloadQueue(){
        // Collections are taken from the head, so they are processed in the order handleRxPayload
        // added them.
        while(!_payloadQueue.isEmpty()){
            processRxPayload(_payloadQueue.remove());
        }
    }

    @Override
    protected void handleRxPayload(PayloadCollection payloads) {
        // Payloads that arrive before initializationComplete are held in arrival order and
        // replayed there, under the same lock, so no payload is applied twice or out of order
        // against a half-built UI.
        super.handleRxPayload(payloads);
        //queue payloads until the UI is initialized
        synchronized(_initializationLock){
            if(_uiActive){
                processRxPayload(payloads);
            }else{
                _payloadQueue.add(payloads);
            }
        }
    }

    /**
     * The order matters: collection settings, icons and entity and link specs are applied before
     * the transactions that use them, and layouts come last. The first CollaborationException
     * stops the remaining types in this collection.
     */
    private void processRxPayload(PayloadCollection payloads) {
        try {
            // Each handler receives only the payloads with one type string and does nothing when
            // its collection is empty.
            handleRxCollectionSettings(payloads.ofType("collect"));
            handleRxIcons(payloads.ofType("icons"));
            handleRxEntities(payloads.ofType("especs"));
            handleRxLinks(payloads.ofType("lspecs"));
            handleRxTransactions(payloads.ofType("xaction"));
            handleRxLayout(payloads.ofType("layouts"));
        } catch (CollaborationException ex) {
            // Types handled before the failing one in this collection stay applied or scheduled;
            // the types after it are not handled at all.
            handleRxError("Error parsing payload", ex);
        }
    }

    /**
     * Unlike the layout and spec handlers, the body goes to the serializer as it is, without
     * PayloadHelper.parsePayload, matching createCollectionSettingsPayload and
     * CollectionSettingsListener, which send serializer output unwrapped.
     */
    private void handleRxCollectionSettings(Collection<Payload> payloads) throws CollaborationException {
        if (!payloads.isEmpty()) {
            // Insertion order is kept so settings are applied in the order the payloads arrived.
            Map<Payload, CollectionSettingsStub> deserializedPayloads = new LinkedHashMap<>();
            CollectionSettingsSerializer serializer = new CollectionSettingsSerializer();
            for (Payload payload : payloads) {
                // Blank bodies are skipped; if all are blank nothing is applied.
                if (!StringUtils.isBlank(payload.getBody())) {
                    CollectionSettingsStub settings = serializer.read(payload.getBody());
                    deserializedPayloads.put(payload, settings);
                }
            }
            if (!deserializedPayloads.isEmpty()) {
                applyCollectionSettings(deserializedPayloads);
            }
        }
    }

    private void handleRxLayout(Collection<Payload> payloads) throws CollaborationException {
        if (!payloads.isEmpty()) {
            Map<Payload, Collection<LayoutModeSettings>> deserializedPayloads = new LinkedHashMap<>();
            LayoutModeSerializer serializer = new LayoutModeSerializer();
            for (Payload payload : payloads) {
                // The body is unwrapped with its own type string and false, the counterpart of
                // createPayload("layouts", ..., false) in createLayoutSettingsPayload and
                // LayoutChangeListener.
                String parsedPayload = PayloadHelper.parsePayload(payload.getType(), payload.getBody(), false);
                Collection<LayoutModeSettings> data = serializer.read(parsedPayload);
                // Every layout payload is put in the map even if it decodes to an empty
                // collection; such a payload produces no chat line and no ID update.
                deserializedPayloads.put(payload, data);
            }
            applyLayoutChange(deserializedPayloads);
        }
    }

    private void handleRxEntities(Collection<Payload> payloads) throws CollaborationException {
        if (!payloads.isEmpty()) {
            Map<Payload, Collection<ElneroEntitySpec>> deserializedPayloads = new LinkedHashMap<>();
            EntitySpecSerializer serializer = new EntitySpecSerializer();
            for (Payload payload : payloads) {
                // Unwrapped the same way sendEntitySpecs wraps its body, with the "especs" type
                // and false.
                String parsedPayload = PayloadHelper.parsePayload(payload.getType(), payload.getBody(), false);
                Collection<ElneroEntitySpec> specs = serializer.read(parsedPayload);
                deserializedPayloads.put(payload, specs);
            }
            applyEntitySpecs(deserializedPayloads);
        }
    }

    private void handleRxLinks(Collection<Payload> payloads) throws CollaborationException {
        if (!payloads.isEmpty()) {
            Map<Payload, Collection<ElneroLinkSpec>> deserializedPayloads = new LinkedHashMap<>();
            LinkSpecSerializer serializer = new LinkSpecSerializer();
            for (Payload payload : payloads) {
                // Unwrapped the same way sendLinkSpecs wraps its body, with the "lspecs" type and
                // false.
                String parsedPayload = PayloadHelper.parsePayload(payload.getType(), payload.getBody(), false);
                Collection<ElneroLinkSpec> specs = serializer.read(parsedPayload);
                deserializedPayloads.put(payload, specs);
            }
            applyLinkSpecs(deserializedPayloads);
        }
    }

    private void handleRxTransactions(Collection<Payload> payloads) throws CollaborationException {
        if (!payloads.isEmpty()) {
            Map<Payload, GraphTransactionBatch> deserializedPayloads = new LinkedHashMap<>();
            GraphTransactionSerializer serializer = new GraphTransactionSerializer();
            for (Payload payload : payloads) {
                // Transaction bodies are read as they are; transactionsDone sends serializer
                // output with no createPayload wrapping.
                String body = payload.getBody();
                LOG.log(Level.FINE, "Received from {0}:\n{1}", new Object[]{payload.getFrom(), body});

                // Batches are read against the current graph ID, so the transactor must be set
                // before payloads are processed.
                GraphTransactionBatch batch = serializer.readBatch(body, getGraphID());
                // One failing readBatch throws out of the loop, so no batch from this collection
                // is applied.
                deserializedPayloads.put(payload, batch);
            }
            applyTransactions(deserializedPayloads);
        }
    }

    private void handleRxIcons(Collection<Payload> payloads) throws CollaborationException {
        try {
            if (!payloads.isEmpty()) {
                Map<Payload, IconCollection> deserializedPayloads = new LinkedHashMap<>();
                IconsSerializer serializer = new IconsSerializer();
                for (Payload payload : payloads) {
                    // Icon bodies are also read unwrapped, matching sendIconsFor.
                    IconCollection icons = serializer.read(payload.getBody());
                    deserializedPayloads.put(payload, icons);
                }
                applyIcons(deserializedPayloads);
            }
        } catch (GraphSerializationException ex) {
            // The icon serializer's own exception is rethrown as the collaboration serialization
            // exception that processRxPayload and the other handlers work with.
            throw new CollaborationSerializationException(ex);
        }
    }

    private void applyTransactions(final Map<Payload, GraphTransactionBatch> payloads) {
        // All batches from one call are applied in a single scheduled task, in the order the map
        // was filled, with the wait cursor shown until the finally block.
        runInEDTLater(() -> {
            try {
                WindowUtil.showWaitCursor();
                boolean updated = false;
                // The lock is held for the whole loop, so createSnapshot, which takes the same
                // lock, cannot serialize the graph between applying a batch and recording its
                // payload ID.
                synchronized (_transactionIDLock) {
                    for (Map.Entry<Payload, GraphTransactionBatch> entry : payloads.entrySet()) {
                        GraphTransactionBatch batch = entry.getValue();
                        // A payload whose batch is null is skipped completely: no chat line, no
                        // graph change and its ID is not recorded.
                        if (batch != null) {
                            Payload payload = entry.getKey();

                            Participant from = payload.getFrom();
                            Date timestamp = payload.getTimestamp();

                            // Payloads sent by this client come back through here too; isMe picks
                            // the message type here and is passed to the resolver below.
                            GraphMessageType mType = from.isMe() ? GraphMessageType.OWN_GRAPH_CHANGE : GraphMessageType.OTHER_GRAPH_CHANGE;
                            // Insignificant batches are applied without a chat line.
                            if (ChatFilterSettings.isShow(mType) && batch.isSignificant()) {
                                String msgText = getAlias(from) + ": " + batch.getDescription().getStringOne();
                                ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, new OutputMessage(msgText), MessageColors.getColor(mType), timestamp);
                            }

                            //suppress the transaction events, so we can do the merging
                            _doingTransaction = true;

                            List<GraphTransactionBatch> updateModifiedList = new ArrayList<>();
                            TransactionConflictResolver resolver = conflictResolver().orElse(null);
                            // Without a resolver the received batch is applied as it is, as a
                            // one-element array.
                            GraphTransactionBatch[] resolved = {batch};
                            if (resolver != null) {
                                // The resolver may split, rewrite or drop the incoming batch.
                                // Entities and links it lists in updateModifiedList get their
                                // last-modified properties refreshed afterwards.
                                resolved = resolver.incoming(batch, from.getName(), from.isMe(), timestamp, updateModifiedList);
                            }
                            for (GraphTransactionBatch resolve : resolved) {
                                // Each resolved batch is also checked for add/delete conflicts
                                // against the current graph; an empty result is not applied.
                                resolve = AddDeleteConflictResolver.resolve(getGraphID(), resolve);
                                if (!resolve.isEmpty()) {
                                    // While _doingTransaction is set, any transactionsDone call
                                    // for this batch neither resolves nor sends it.
                                    _transactor.doTransactions(resolve);
                                    // updated only records significance, so applied batches that
                                    // are all insignificant play no sound.
                                    if (resolve.isSignificant()) {
                                        updated = true;
                                    }
                                }
                            }

                            // Each applied payload ID is recorded under _transactionIDLock so a
                            // snapshot taken in createSnapshot reports the last payload reflected
                            // in the graph it serializes.
                            _lastAppliedTransactionID = payload.getID(); 
                            
                            // The flag is cleared before updateModified runs, so the last-modified
                            // update batch is reported through transactionsDone and sent to peers
                            // like any local edit.
                            _doingTransaction = false;
                            // The list is filled by resolver.incoming; it stays empty when there
                            // is no resolver or nothing needs refreshing.
                            if (!updateModifiedList.isEmpty()) {
                                updateModified(updateModifiedList);
                            }
                        }
                    }
                }
                // One sound per run however many batches changed, and only when some applied batch
                // was significant.
                if (updated) {
                    SoundPlayer.instance().play("SharedGraphChanged");
                }
            } finally {
                WindowUtil.hideWaitCursor();
            }
        });
    }

    /**
     * Rebuilds the modified properties for every entity and link touched by the resolved conflicts
     * and applies them as one significant batch. IDs no longer in the graph are skipped; if
     * nothing remains no batch is made.
     */
    private void updateModified(List<GraphTransactionBatch> updateModifiedList) {
        //apply the updates in a separate transaction batch

        Set entityUpdates = new HashSet<>();
        Set linkUpdates = new HashSet<>();

        // The refreshed properties name this client as modifier, whichever peer caused the
        // conflict.
        String alias = getClientUser().getAlias();
        GraphID graphID = getGraphID();
        for (GraphTransactionBatch batch : updateModifiedList) {
            for (GraphTransaction transaction : batch.getTransactions()) {
                for (EntityID entityID : transaction.getEntityIDs()) {
                    // Each ID is looked up in the live graph, so an entity or link removed by the
                    // resolved batches yields no update.
                    ElneroEntity graphEntity = GraphStoreHelper.getEntity(graphID, entityID);
                    if (graphEntity != null) {
                        entityUpdates.add(ModifiedHelper.createUpdate(alias, graphEntity));
                    }
                }
                for (LinkID linkID : transaction.getLinkIDs()) {
                    ElneroLink graphLink = GraphStoreHelper.getLink(graphID, linkID);
                    if (graphLink != null) {
                        linkUpdates.add(ModifiedHelper.createUpdate(alias, graphLink));
                    }
                }
            }
        }
        if (!entityUpdates.isEmpty() || !linkUpdates.isEmpty()) {
            SimilarStrings description = new SimilarStrings("Update last modified properties after conflict");
            // Created with no transactions, then given one combined update for all collected
            // entities and links.
            GraphTransactionBatch batch = new GraphTransactionBatch(description, true, new GraphTransaction[0]);
            batch.add(GraphTransactions.updateEntitiesAndLinks(entityUpdates, linkUpdates));
            // Runs after _doingTransaction was cleared, so transactionsDone treats this batch as a
            // local edit and sends it.
            _transactor.doTransactions(batch);
        }
    }

    private void applyEntitySpecs(Map<Payload, Collection<ElneroEntitySpec>> payloads) {
        // Looked up once per call, for the graph ID at the time of the call.
        EntityRegistry registry = EntityRegistry.forGraphID(getGraphID());
        // Locks are taken as the spec set first, then _transactionIDLock; applyLinkSpecs uses the
        // same order. createSnapshot takes the spec locks only after releasing _transactionIDLock.
        synchronized (_entitySpecs) {
            synchronized (_transactionIDLock) {
                for (Map.Entry<Payload, Collection<ElneroEntitySpec>> entry : payloads.entrySet()) {
                    Payload payload = entry.getKey();
                    Collection<ElneroEntitySpec> specs = entry.getValue();

                    Participant from = payload.getFrom();
                    for (ElneroEntitySpec spec : specs) {
                        // Specs from this client only produce the chat line and the ID update; the
                        // registry and _entitySpecs are left as they are.
                        boolean isMe = from.isMe();
                        if (!isMe) {
                            // Types received from peers are marked as already shared, so
                            // getNewEntitySpecs will not send them back out when local edits use
                            // them.
                            _entitySpecs.add(spec.getTypeName());
                            registry.put(spec);
                        }

                        String msg = String.format("%s added the %s entity type to the graph",
                                getAlias(from), spec.getDisplayName());

                        OutputMessage chatMsg = new OutputMessage(msg);
                        MessageLinkListener addSpecListener = null;
                        if (!isMe) {
                            EntityRegistry defaultRegistry = EntityRegistry.getDefault();
                            // The import offer checks the default registry, not the graph registry
                            // filled above, so it concerns using the type outside this graph.
                            addSpecListener = createAddEntitySpecChatListener(defaultRegistry, spec);

                            if (addSpecListener != null) {
                                chatMsg.addChunk(new MessageChunk(" ("));
                                chatMsg.addChunk(new MessageChunk("Import entity type", addSpecListener));
                                chatMsg.addChunk(new MessageChunk(")"));
                            }
                        }
                        
                        GraphMessageType mType = isMe ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
                        // The message is shown despite the chat filter when it carries an import
                        // link, so the user can still import the type.
                        if (ChatFilterSettings.isShow(mType) || addSpecListener != null) {
                            ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, chatMsg,
                                    MessageColors.getColor(mType), payload.getTimestamp());
                        }
                        
                        // Recorded once per spec, so a payload that decodes to no specs leaves the
                        // previous ID in place.
                        _lastAppliedTransactionID = payload.getID(); 
                    }
                }
            }
        }
    }

    private MessageLinkListener createAddEntitySpecChatListener(
            final EntityRegistry defaultRegistry, final ElneroEntitySpec spec) {
        MessageLinkListener addSpecListener = null;
        // No import link is offered when the default registry already holds the type. The check is
        // repeated on click because the type may have been imported since the message was shown.
        if (!defaultRegistry.contains(spec.getTypeName())) {
            addSpecListener = new MessageLinkAdapter() {
                @Override
                public void linkAction() {
                    if (defaultRegistry.contains(spec.getTypeName())) {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("Entity type already imported."));
                    } else {
                        String msg = "Do you want to import this entity type so that you can use it in other graphs as well?";
                        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "New Entity Type", NotifyDescriptor.YES_NO_OPTION);
                        // Only an explicit Yes imports; No or closing the dialog does nothing.
                        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                            // Goes to the default registry only; the graph registry already got
                            // the spec in applyEntitySpecs.
                            defaultRegistry.put(spec);
                            NotifyDescriptor.Message msg2 = new NotifyDescriptor.Message("Entity type imported successfully");
                            msg2.setTitle("Import successful");
                            DialogDisplayer.getDefault().notify(msg2);
                        }
                    }
                }
            };
        }
        return addSpecListener;
    }

    private void applyLinkSpecs(Map<Payload, Collection<ElneroLinkSpec>> payloads) {
        LinkRegistry registry = LinkRegistry.forGraphID(getGraphID());
        synchronized (_linkSpecs) {
            synchronized (_transactionIDLock) {
                for (Map.Entry<Payload, Collection<ElneroLinkSpec>> entry : payloads.entrySet()) {
                    Payload payload = entry.getKey();
                    Collection<ElneroLinkSpec> specs = entry.getValue();

                    Participant from = payload.getFrom();
                    for (ElneroLinkSpec spec : specs) {
                        boolean isMe = from.isMe();
                        if (!isMe) {
                            // Received link types are marked shared, so getNewLinkSpecs will not
                            // send them back out when local edits use them.
                            _linkSpecs.add(spec.getTypeName());
                            registry.put(spec);
                        }

                        OutputMessage msg = new OutputMessage(String.format("%s added the %s link type to the graph",
                                getAlias(from), spec.getDisplayName()));
                        GraphMessageType mType = isMe ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
                        // Link type messages carry no import link, so the chat filter alone
                        // decides whether they are shown.
                        if (ChatFilterSettings.isShow(mType)) {
                            ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, msg,
                                    MessageColors.getColor(mType), payload.getTimestamp());
                        }
                        
                        // As with entity specs, a payload with no link specs leaves the previous
                        // ID in place.
                        _lastAppliedTransactionID = payload.getID(); 
                    }
                }
            }
        }
    }

    private void applyCollectionSettings(final Map<Payload, CollectionSettingsStub> payloads) {
        // The map is built fresh per call by handleRxCollectionSettings, so the scheduled task
        // works on its own copy.
        runInEDTLater(() -> {
            // The flag stops CollectionSettingsListener from sending back the settings changes
            // made below.
            _doingCollectionSettings = true;
            synchronized (_transactionIDLock) {
                for (Map.Entry<Payload, CollectionSettingsStub> entry : payloads.entrySet()) {
                    Payload payload = entry.getKey();
                    CollectionSettingsStub stub = entry.getValue();

                    Participant participant = payload.getFrom();
                    boolean me = participant.isMe();
                    // Own settings were already in effect locally, so only the ID and the chat
                    // line are handled for them.
                    if (!me) {
                        GraphID graphID = getGraphID();
                        // The settings object is the shared default: enabled and minimum entities
                        // are set per graph ID, while the ratio is set without one.
                        CollectionSettings settings = CollectionSettings.getDefault();

                        // Layout of new nodes is turned off while several settings change and
                        // turned back on after, so one layout runs for the final values rather
                        // than one per setter.
                        settings.setLayoutNew(false);
                        // Null fields in the stub were not sent and leave the local value as it
                        // is.
                        if (stub.getEnabled() != null) {
                            settings.setEnabled(graphID, stub.getEnabled());
                        }

                        if (stub.getMinEntities() != null) {
                            settings.setMinRequiredEntitiesPerNode(graphID, stub.getMinEntities());
                        }

                        if (stub.getRatio() != null) {
                            settings.setRuleRatio(stub.getRatio());
                        }
                        settings.setLayoutNew(true);
                    }
                    
                    // Recorded per payload, whether or not any setter ran.
                    _lastAppliedTransactionID = payload.getID();

                    String alias = getAlias(participant);
                    String msg = String.format("%s changed the collection settings", alias);

                    OutputMessage chatMsg = new OutputMessage(msg);
                    GraphMessageType mType = me ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
                    // Unlike the spec, icon and transaction messages, this line is logged without
                    // checking ChatFilterSettings.
                    ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, chatMsg,
                            MessageColors.getColor(mType), payload.getTimestamp());

                }
            }
            // Cleared in the same task, so listener calls made during the setters above, if any
            // arrive on this thread before this line, still see the flag set.
            _doingCollectionSettings = false;
        });
    }

    private void applyLayoutChange(final Map<Payload, Collection<LayoutModeSettings>> payloads) {
        // The whole map is applied in one scheduled task, in payload order.
        runInEDTLater(() -> {
            // The flag stops LayoutChangeListener from sending back the layout changes made below.
            _doingLayout = true;
            synchronized (_transactionIDLock) {
                for (Map.Entry<Payload, Collection<LayoutModeSettings>> entry : payloads.entrySet()) {
                    Payload payload = entry.getKey();
                    Collection<LayoutModeSettings> settings = entry.getValue();
                    Participant participant = payload.getFrom();
                    boolean me = participant.isMe();
                    for (LayoutModeSettings lms : settings) {

                        String viewName = lms.getViewName();
                        LayoutSettings layoutSettings = lms.getSettings();

                        // Own changes were already applied locally before sending, so only peers'
                        // settings are applied; the chat note is logged for both.
                        if (!me) {
                            // Takes the graph ID at the time the task runs.
                            LayoutHelper.setLayout(getGraphID(), viewName, layoutSettings, true);
                        }
                        
                        // Recorded once per settings entry, so a payload that decodes to no
                        // entries leaves the previous ID.
                        _lastAppliedTransactionID = payload.getID(); 
                        

                        String alias = getAlias(participant);
                        String layoutMode = layoutSettings.getMode().getName();
                        // For example, with isLayoutAll true the message reads "alias changed the
                        // layout mode to mode (Layout All) (view)", where mode comes from the
                        // settings' mode name and view is viewName.
                        String allOrNew = String.format("Layout %s", layoutSettings.isLayoutAll() ? "All" : "New");
                        String msg = String.format("%s changed the layout mode to %s (%s) (%s)",
                                alias, layoutMode, allOrNew, viewName);

                        OutputMessage chatMsg = new OutputMessage(msg);
                        GraphMessageType mType = me ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
                        // Logged for every entry without checking ChatFilterSettings.
                        ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, chatMsg,
                                MessageColors.getColor(mType), payload.getTimestamp());

                    }
                }
            }
            _doingLayout = false;
        });
    }

    private void applyIcons(final Map<Payload, IconCollection> payloads) {
        // Runs on the thread that processed the payload, not through runInEDTLater, while holding
        // _transactionIDLock.
        synchronized (_transactionIDLock) {
            for (Map.Entry<Payload, IconCollection> entry : payloads.entrySet()) {
                Payload payload = entry.getKey();

                IconCollection icons = entry.getValue();
                for (Map.Entry<String, Map<String, IconCollection.Icon>> catEntry : icons.entrySet()) {
                    String category = catEntry.getKey();
                    Map<String, IconCollection.Icon> iconPairs = catEntry.getValue();
                    for (Map.Entry<String, IconCollection.Icon> iconEntry : iconPairs.entrySet()) {
                        String name = iconEntry.getKey();
                        IconCollection.Icon icon = iconEntry.getValue();
                        // Aliases are set on the graph registry icon in applyIcon; the default
                        // registry import does not set them.
                        Set<String> aliases = icon.getAliases();

                        Map<IconSize, Image> images = icon.getImages();
                        // Fills in every IconSize missing from the received map, because the
                        // registry expects all sizes.
                        generateMissingImages(images);

                        // Called for each icon name, so a payload with several icons gives several
                        // chat lines, each with its own import offer.
                        applyIcon(payload.getFrom(), category, name, images, aliases, payload.getTimestamp());
                        
                        // Recorded after each icon, so an IconCollection with no icons leaves the
                        // previous ID.
                        _lastAppliedTransactionID = payload.getID(); 
                        
                    }
                }
            }
        }
    }

    private void applyIcon(Participant from, final String category, final String name,
            final Map<IconSize, Image> images, Set<String> aliases, Date timestamp) {
        try {
            boolean isMe = from.isMe();
            if (!isMe) {
                // Uses the data object's graph ID rather than getGraphID, so this needs
                // _graphDataObject set.
                IconRegistry registry = IconRegistry.forGraphID(_graphDataObject.getGraphID());
                // An icon that already exists under this category and name, in any letter case, is
                // left untouched.
                if (!registry.existsCaseInsensitive(category, name)) {
                    // If addFromImages throws IOException, the catch below shows it and no chat
                    // line is logged for this icon.
                    RegistryIcon icon = registry.addFromImages(category, name, images);
                    registry.setAliases(icon, aliases);
                }
            }

            String msg = String.format("%s added a %s icon to the graph",
                    getAlias(from), name);
            OutputMessage chatMsg = new OutputMessage(msg);

            MessageLinkListener addIconListener = null;
            if (!isMe) {
                IconRegistry defaultRegistry = IconRegistry.getDefault();
                addIconListener = createAddIconChatListener(defaultRegistry, category, name, images);

                if (addIconListener != null) {
                    chatMsg.addChunk(new MessageChunk(" ("));
                    chatMsg.addChunk(new MessageChunk("Import icon", addIconListener));
                    chatMsg.addChunk(new MessageChunk(")"));
                }
            }

            GraphMessageType mType = from.isMe() ? GraphMessageType.OWN_NOTIFICATION : GraphMessageType.OTHER_NOTIFICATION;
            // An offered import forces the message through the filter, as for entity types.
            if (ChatFilterSettings.isShow(mType) || addIconListener != null) {
                ChatMessagePropagator.logMessage(this, LogMessageLevel.Info, chatMsg,
                        MessageColors.getColor(mType), timestamp);
            }
        } catch (IOException ex) {
            NormalException.showStackTrace(ex);
        }
    }

    /**
     * Scales the largest received image to each missing size. For example, with only 16 and 48
     * pixel images present, every other size is made from the 48 pixel one. The map passed in is
     * changed in place.
     */
    private void generateMissingImages(Map<IconSize, Image> images) {
        IconSize biggest = null;
        for (IconSize iconSize : images.keySet()) {
            // A strict comparison keeps the first size met when two keys share a pixel size.
            if (biggest == null || biggest.getSize() < iconSize.getSize()) {
                biggest = iconSize;
            }
        }

        for (IconSize iconSize : IconSize.values()) {
            if (!images.containsKey(iconSize)) {
                // Every missing size is made from the same largest image, never from a scaled one,
                // so quality does not degrade from step to step.
                BufferedImage biggestImg = ImageUtils.createBufferedImage(images.get(biggest));
                int size = iconSize.getSize();
                // Width and height are both requested as the target size, so each generated image
                // is asked for square.
                BufferedImage resized = ImageUtils.smartSize(biggestImg, size, size);
                // The received map itself gains the new sizes, and applyIcon and the import
                // listener both receive it.
                images.put(iconSize, resized);
            }
        }
    }

    private MessageLinkListener createAddIconChatListener(
            final IconRegistry defaultRegistry, final String category, final String name, final Map<IconSize, Image> images) {
        MessageLinkListener addIconListener = null;
        // Same as for entity types: no link if the icon is already in the default registry, and a
        // second check when clicked.
        if (!defaultRegistry.existsCaseInsensitive(category, name)) {
            addIconListener = new MessageLinkAdapter() {
                @Override
                public void linkAction() {
                    if (defaultRegistry.existsCaseInsensitive(category, name)) {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("Icon already imported."));
                    } else {
                        String msg = "Do you want to import this icon so that you can use it for other entity types?";
                        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "New Icon", NotifyDescriptor.YES_NO_OPTION);
                        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                            try {
                                // Adds the images without aliases, unlike applyIcon, which also
                                // sets aliases in the graph registry.
                                defaultRegistry.addFromImages(category, name, images);
                                NotifyDescriptor.Message msg2 = new NotifyDescriptor.Message("Icon imported successfully");
                                msg2.setTitle("Import successful");
                                DialogDisplayer.getDefault().notify(msg2);
                            } catch (IOException ex) {
                                NormalException.showStackTrace(ex);
                            }
                        }
                    }
                }
            };
        }
        return addIconListener;
    }

    private void addListeners() {
        _layoutChangeListener = new LayoutChangeListener();
        LayoutChangePropagator lcp = LayoutChangePropagator.getInstance();
        // Listeners are registered weakly, so the fields holding them keep them alive exactly as
        // long as this room.
        lcp.addPropertyChangeListener(WeakListeners.propertyChange(_layoutChangeListener, lcp));

        _logListener = new GraphLoggerListener();
        GraphLogger graphLogger = GraphLogger.getDefault();
        // WeakListeners.create returns a weak proxy of the GraphLogListener interface, removed
        // from graphLogger once _logListener is collected.
        graphLogger.addGraphLogListener(WeakListeners.create(GraphLogListener.class, _logListener, graphLogger));

        _collectionSettingsListener = new CollectionSettingsListener();
        CollectionSettings collectionSettings = CollectionSettings.getDefault();
        // The default CollectionSettings is shared by all graphs, so CollectionSettingsListener
        // filters events by graph ID.
        collectionSettings.addPropertyChangeListener(WeakListeners.propertyChange(_collectionSettingsListener, collectionSettings));
    }

    /**
     * A null data object, or one whose graph cannot be loaded, leaves the room with no transactor
     * and no graph provider.
     */
    public void setGraphDataObject(GraphDataObject gdo) {
        _graphDataObject = gdo;
        GraphTransactor transactor = null;
        if (_graphDataObject != null) {
            // A null ID means no graph could be provided, and the branch below is skipped.
            GraphID graphID = gdo.getOrLoadGraph();
            if (graphID != null) {
                transactor = GraphTransactorRegistry.getDefault().get(graphID);
                // The provider is installed only once a graph exists, giving the controller access
                // to snapshots, merge and replace.
                getConnectionController().setGraphProvider(new GraphProviderImpl());
                // Colours the tab for the current status at once rather than waiting for the next
                // status change.
                updateTabColor(getConnectionStatus());
            }
        }
        // Runs in every case, so a data object whose graph fails to load also detaches any earlier
        // transactor.
        setGraphTransactor(transactor);
    }

    public GraphDataObject getGraphDataObject() {
        return _graphDataObject;
    }

    private void setGraphTransactor(GraphTransactor transactor) {
        if (_transactor != null) {
            // Detaching the old transactor first means only the current graph's edits reach
            // transactionsDone.
            _transactor.removeGraphTransactorListener(this);
        }

        _transactor = transactor;

        if (_transactor != null) {
            _transactor.addGraphTransactorListener(this);
        }

        // Each call creates and registers a new set of listeners.
        addListeners();
    }

    public GraphTransactor getGraphTransactor() {
        return _transactor;
    }

    @Override
    public void transactionsDone(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch) {
        // Only local edits reach the resolver and the wire; changes applied from received payloads
        // arrive while _doingTransaction is true and are skipped here.
        if (!_doingTransaction) {
            conflictResolver().ifPresent(resolver -> {
                try {
                    // Specs are found before anything is sent so icons go out first, then specs,
                    // then the batch that uses those types.
                    Collection<ElneroEntitySpec> entitySpecs = getNewEntitySpecs(batch, getGraphID());
                    if (!entitySpecs.isEmpty()) {
                        //IMPORTANT: Entity Specs are immediately transmitted.
                        sendIconsFor(entitySpecs);
                        sendEntitySpecs(entitySpecs);
                    }

                    Collection<ElneroLinkSpec> linkSpecs = getNewLinkSpecs(batch, getGraphID());
                    if (!linkSpecs.isEmpty()) {
                        //IMPORTANT: Link Specs are immediately transmitted.
                        sendLinkSpecs(linkSpecs);
                    }

                    //pass to the resolver
                    GraphTransactionBatch resolvedBatch = resolver.outgoing(batch);

                    GraphTransactionSerializer serializer = new GraphTransactionSerializer();
                    String xml = serializer.toString(resolvedBatch, getGraphID());

                    tx().sendPayload(null, xml);

                    LOG.log(Level.FINE, "{0} sent = {1}", new Object[]{getClientUser().getAlias(), xml});
                } catch (CollaborationException ex) {
                    // Any failing step stops the rest; for example, if sendEntitySpecs throws, the
                    // batch itself is not sent.
                    error(ex); //general error handling
                    NormalException.showStackTrace(ex);
                }
            });
        }
    }

    /**
     * Collects the specs of each entity type used in the batch and all the types it inherits from,
     * leaving out types already shared in this session, so peers can resolve inheritance.
     */
    private Collection<ElneroEntitySpec> getNewEntitySpecs(GraphTransactionBatch batch, GraphID graphID) throws CollaborationException {
        // Example: a batch using type B, which inherits from A, when A is already in _entitySpecs,
        // returns only B's spec.
        Set<ElneroEntitySpec> specs;
        synchronized (_entitySpecs) {
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);

            specs = new HashSet<>();
            for (GraphTransaction xaction : batch.getTransactions()) {
                for (EntityID entityID : xaction.getEntityIDs()) {
                    String type = xaction.getEntity(entityID).getTypeName();
                    if (type != null) {
                        List<String> inheritedSpecs = InheritanceHelper.getInheritanceList(registry, type);
                        for (String inheritedType : inheritedSpecs) {
                            if (!_entitySpecs.contains(inheritedType)) {
                                ElneroEntitySpec spec = registry.get(inheritedType);
                                // Types not found in the graph registry are left out without
                                // error.
                                if (spec != null) {
                                    specs.add(spec);
                                }
                            }
                        }
                    }
                }
            }
        }
        return specs;
    }

    private void sendIconsFor(Collection<ElneroEntitySpec> specs) throws CollaborationException {
        try {
            IconCollection icons = getIconsToSend(specs);
            // Nothing is sent when every referenced icon is built in or not found in the graph
            // registry.
            if (!icons.isEmpty()) {
                IconsSerializer serializer = new IconsSerializer();
                String payload = serializer.toString(icons);
                tx().sendPayload(null, payload);
            }
        } catch (GraphSerializationException ex) {
            throw new CollaborationSerializationException(ex);
        }
    }

    private IconCollection getIconsToSend(Collection<ElneroEntitySpec> specs) throws CollaborationException {
        Args.notNull(specs, "specs");

        // Collected first, then built-in icons are removed, then the remaining images are loaded.
        Set<VirtualIcon> iconDetails = getSpecIcons(specs);
        removeBuiltInIcons(iconDetails);
        return getIcons(iconDetails);
    }

    private Set<VirtualIcon> getSpecIcons(Collection<ElneroEntitySpec> specs) {
        //collect the icons referenced by the specs
        Set<VirtualIcon> iconDetails = new HashSet<>();
        for(ElneroEntitySpec spec : specs) {
            // Resources that do not parse are dropped, and the set keeps one entry when the small
            // and large resources parse to equal icons.
            VirtualIcon.parse(spec.getSmallIconResource()).ifPresent(iconDetails::add);
            VirtualIcon.parse(spec.getLargeIconResource()).ifPresent(iconDetails::add);
        }
        return iconDetails;
    }

    /**
     * Icons that come with the application are dropped, as every peer already has them.
     */
    private void removeBuiltInIcons(Set<VirtualIcon> iconDetails) {
        //lookup the default resources
        IconResourceRegistry resourceRegistry = IconResourceRegistry.getDefault();
        for (Iterator<VirtualIcon> itr = iconDetails.iterator(); itr.hasNext();) {
            VirtualIcon details = itr.next();
            // Matched case-insensitively by category, which may be null, and name or alias.
            if (resourceRegistry.existsCaseInsensitive(details.getCategory().orElse(null), details.getNameOrAlias())) {
                itr.remove();
            }
        }
    }

    /**
     * Only the tiny and large images are sent; the receiver scales the other sizes from the larger
     * one. Icons not found in this graph's registry, or with neither image, are left out.
     */
    private IconCollection getIcons(Set<VirtualIcon> specIcons) throws CollaborationException {
        IconCollection iconCollection = new IconCollection();
        IconRegistry iconRegistry = IconRegistry.forGraphID(_graphDataObject.getGraphID());
        for (VirtualIcon icon : specIcons) {
            iconRegistry.findRegistryIcon(icon).ifPresent(registryIcon -> {
                String categoryTemp = icon.getCategory().orElse(null);
                final String nameTemp = icon.getNameOrAlias();

                Image tiny = iconRegistry.loadImage(registryIcon, IconSize.TINY).orElse(null);
                Image large = iconRegistry.loadImage(registryIcon, IconSize.LARGE).orElse(null);
                if(tiny != null || large != null) {
                    Map<String, IconCollection.Icon> icons = iconCollection.get(categoryTemp);
                    if (icons == null) {
                        icons = new HashMap<>();
                        iconCollection.put(categoryTemp, icons);
                    }

                    Map<IconSize, Image> sizes = new EnumMap<>(IconSize.class);
                    if (tiny != null) {
                        sizes.put(IconSize.TINY, tiny);
                    }
                    if (large != null) {
                        sizes.put(IconSize.LARGE, large);
                    }

                    Set<String> aliases = registryIcon.getAliases();
                    // A second icon with the same category and name replaces the first in the
                    // inner map.
                    icons.put(nameTemp, new IconCollection.Icon(sizes, aliases));
                }
            });
            
        }
        return iconCollection;
    }

    private void sendEntitySpecs(Collection<ElneroEntitySpec> specs) throws CollaborationException {
        // Holding the lock across the send and the marking means no getNewEntitySpecs call sees
        // the set between the two.
        synchronized (_entitySpecs) {
            EntitySpecSerializer serializer = new EntitySpecSerializer();
            // Wrapped with the "especs" type, which handleRxEntities unwraps with parsePayload.
            String payload = PayloadHelper.createPayload("especs", serializer.toString(specs), false);
            tx().sendPayload(null, payload);

            // Types are marked as shared only after the send returns; if the send throws, they are
            // offered again with the next batch.
            for (ElneroEntitySpec spec : specs) {
                _entitySpecs.add(spec.getTypeName());
            }
        }
    }

    private Collection<ElneroLinkSpec> getNewLinkSpecs(GraphTransactionBatch batch, GraphID graphID) throws CollaborationException {
        Set<ElneroLinkSpec> specs;
        // Same locking and filtering as getNewEntitySpecs, on _linkSpecs.
        synchronized (_linkSpecs) {
            LinkRegistry registry = LinkRegistry.forGraphID(graphID);

            specs = new HashSet<>();
            for (GraphTransaction xaction : batch.getTransactions()) {
                for (LinkID linkID : xaction.getLinkIDs()) {
                    String type = xaction.getLink(linkID).getTypeName();
                    // Link types have no inheritance, so only the type named on the link is
                    // checked.
                    if (type != null && !_linkSpecs.contains(type)) {
                        ElneroLinkSpec spec = registry.get(type);
                        if (spec != null) {
                            specs.add(spec);
                        }
                    }
                }
            }
        }
        return specs;
    }

    private void sendLinkSpecs(Collection<ElneroLinkSpec> specs) throws CollaborationException {
        synchronized (_linkSpecs) {
            LinkSpecSerializer serializer = new LinkSpecSerializer();
            String payload = PayloadHelper.createPayload("lspecs", serializer.toString(specs), false);
            // Wrapped with the "lspecs" type, which handleRxLinks unwraps.
            tx().sendPayload(null, payload);

            for (ElneroLinkSpec spec : specs) {
                // As for entity specs, types are marked only after a successful send.
                _linkSpecs.add(spec.getTypeName());
            }
        }
    }

    @Override
    protected void connectionStatusChanged(ConnectionStatusEvent evt) {
        // The superclass handles the event first; the tab colour follows.
        super.connectionStatusChanged(evt);

        updateTabColor(evt.getNewStatus());
    }

    private void updateTabColor(ConnectionStatus status) {
        if (_graphDataObject != null) {
            Color color = null;
            // Blocked counts as connected for the tab colour; any status not listed leaves the
            // colour null.
            switch (status) {
                // For example, Connecting takes the disconnected colour key, and Blocked takes the
                // connected one.
                case Blocked:
                case Connected:
                    color = UIManager.getLookAndFeelDefaults().getColor("editor-tab-collaboration-connected-fg");
                    break;
                case Disconnecting:
                case Connecting:
                case Offline:
                    color = UIManager.getLookAndFeelDefaults().getColor("editor-tab-collaboration-disconnected-fg");
                    break;
            }
            // A null colour is passed on as it is.
            _graphDataObject.setDisplayNameColor(color);
        }
    }


    /**
     * Installed only by setGraphDataObject after a graph was loaded, which is why hasGraph reports
     * true in every case.
     */
    private class GraphProviderImpl implements GraphProvider {

        @Override
        public boolean hasGraph() {
            return true;
        }

        @Override
        public void merge(PayloadCollection payloads) {
            try {
                // Any exception caught here is only shown; the caller is not told the merge
                // failed.
                runInEDTNow(() -> mergeImpl(payloads));
            } catch (InterruptedException | InvocationTargetException ex) {
                NormalException.showStackTrace(ex);
            }
        }

        private void mergeImpl(PayloadCollection payloads) {
            // Reads the graph ID from the data object rather than from the transactor.
            final GraphID graphID = getGraphDataObject().getGraphID();
            try {
                GraphID clonedGraphID = GraphCopyHelper.copy(graphID);
                // Entities and links in the copy get created and modified properties with this
                // client's alias before the merge brings them back.
                addCreatedAndModifiedProperties(clonedGraphID);

                clearGraph(graphID);
                // The current graph is copied before it is cleared, so local work survives the
                // reset to the server graph; the copy is merged back only after the connection
                // reaches Connected and the UI is initialized.
                GraphChatRoom.this.handleRxPayload(payloads); //set to server graph

                final GraphID graphCopyID = clonedGraphID;
                // Added after the server graph was applied; each status change reaches it until it
                // removes itself after merging.
                ConnectionStatusListener connectionStatusListener = new ConnectionStatusListener() {

                    @Override
                    public void statusChanged(ConnectionStatusEvent evt) {
                        // Any other status is ignored and the listener stays registered.
                        if (evt.getNewStatus() == ConnectionStatus.Connected) {
                            final ConnectionStatusListener instance = this;
                            // The wait for _uiActive runs on its own thread because
                            // initializationComplete must take _initializationLock to set the
                            // flag, and blocking the EDT here would stop that from happening.
                            Thread t = new Thread(() -> {
                                synchronized(_initializationLock) {
                                    while(!_uiActive){
                                        try {
                                            // The loop rechecks _uiActive after every wake-up,
                                            // since waking alone does not mean the flag was set.
                                            _initializationLock.wait();
                                        } catch (InterruptedException ex) {
                                        }
                                    }
                                }
                                // The merge goes back onto the EDT once the UI is active, and the
                                // listener removes itself there so later reconnects do not merge
                                // the same copy again.
                                SwingUtilities.invokeLater(() -> {

                                    SimilarStrings description = new SimilarStrings("Merge existing graph");
                                    InteractiveGraphMerger merger = new InteractiveGraphMerger(graphID, graphCopyID, description);
                                    merger.promptMergeGraphs();
                                    merger.mergeGraphs();
                                    removeConnectionStatusListener(instance);
                                });
                            }, "Merge Local Graph Waiting");
                            t.start();
                        }

                    }
                };
                // If the copy throws, the catch below runs before this line, so the graph is
                // neither cleared nor reset and no listener is added.
                addConnectionStatusListener(connectionStatusListener);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        private void addCreatedAndModifiedProperties(GraphID graphCopyID) {
            // One timestamp and one alias are used for every entity and link in the copy.
            DateTime now = new DateTime();
            String alias = getClientUser().getAlias();
            
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphCopyID);
            for (ElneroEntity entity : entities) {
                ModifiedHelper.addCreatedAndModifiedIfMissing(entity, alias, now);
            }
            Set<ElneroLink> links = GraphStoreHelper.getElneroLinks(graphCopyID);
            for (ElneroLink link : links) {
                ModifiedHelper.addCreatedAndModifiedIfMissing(link, alias, now);
            }
        }

        @Override
        public void replace(PayloadCollection payloads) {
            try {
                // As with merge, failures are only shown.
                runInEDTNow(() -> replaceImpl(payloads));
            } catch (InterruptedException | InvocationTargetException ex) {
                NormalException.showStackTrace(ex);
            }
        }

        /**
         * Unlike mergeImpl, no copy is taken, so local content is lost and replaced by the
         * received payloads.
         */
        private void replaceImpl(PayloadCollection payloads) {
            GraphStore graphStore = null;
            try {
                GraphID graphID = getGraphDataObject().getGraphID();
                graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                // The graph is cleared and refilled inside one store update that ends without
                // notification, so the view sees no step between the empty graph and the server
                // graph.
                graphStore.beginUpdate();
                clearGraph(graphID);
                // The outer handleRxPayload queues the payloads when initializationComplete has
                // not run yet.
                handleRxPayload(payloads);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                //don't notify
                if (graphStore != null) {
                    // Runs whenever the store was found, including after an exception, so an
                    // update once begun is always ended.
                    graphStore.endUpdate(false);
                }
            }
        }

        private void clearGraph(GraphID graphID) {
            // Takes all entity IDs of the graph at this moment.
            Set<EntityID> entityIDs = GraphStoreHelper.getEntityIDs(graphID);
            // Removing every entity is taken to clear the graph, links included.
            GraphStoreWriter.removeEntities(graphID, entityIDs);
        }

        private GraphTransactionBatch createInitialTransactionBatch() {
            SimilarStrings descriptions = new SimilarStrings("Initial graph sync");
            // Describes the whole current graph as one batch.
            GraphTransactionBatch batch = TransactionBatchFactory.createForGraph(descriptions, getGraphID());
            // An empty graph yields no batch, and the snapshot then carries null transactions,
            // specs and icons.
            if (batch.isEmpty()) {
                return null;
            }
            // The initial batch reserves a sequence number from the transactor, so it is ordered
            // before later local edits.
            batch.setSequenceNumber(getGraphTransactor().reserve());
            return batch;
        }

        @Override
        public GraphSnapshot createSnapshot() {
            try {
                final GraphSnapshot snapshot = new GraphSnapshot();
                //Execute in EDT:
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        createSnapshot(snapshot, false);
                    } catch (CollaborationException ex) {
                        // A CollaborationException here still returns the snapshot, holding
                        // whatever fields were set before the failure.
                        NormalException.showStackTrace(ex);
                    }
                });
                return snapshot;
            } catch (InterruptedException | InvocationTargetException ex) {
                NormalException.showStackTrace(ex);
            }
            // Null when the wait for the EDT is interrupted or fails.
            return null;
        }

        /**
         * Same walk over the inheritance list as getNewEntitySpecs, but with no filtering against
         * _entitySpecs and no lock.
         */
        private Collection<ElneroEntitySpec> getEntitySpecs(GraphTransactionBatch batch, GraphID graphID) throws CollaborationException {
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);

            Set<ElneroEntitySpec> specs = new HashSet<>();
            for (GraphTransaction xaction : batch.getTransactions()) {
                for (EntityID entityID : xaction.getEntityIDs()) {
                    String type = xaction.getEntity(entityID).getTypeName();
                    if (type != null) {
                        List<String> inheritedSpecs = InheritanceHelper.getInheritanceList(registry, type);
                        for (String inheritedType : inheritedSpecs) {
                            ElneroEntitySpec spec = registry.get(inheritedType);
                            if (spec != null) {
                                specs.add(spec);
                            }
                        }
                    }
                }
            }
            return specs;
        }

        /**
         * Same as getNewLinkSpecs without the shared-type filter and without the lock.
         */
        private Collection<ElneroLinkSpec> getLinkSpecs(GraphTransactionBatch batch, GraphID graphID) throws CollaborationException {
            LinkRegistry registry = LinkRegistry.forGraphID(graphID);

            Set<ElneroLinkSpec> specs = new HashSet<>();
            for (GraphTransaction xaction : batch.getTransactions()) {
                for (LinkID linkID : xaction.getLinkIDs()) {
                    String type = xaction.getLink(linkID).getTypeName();
                    if (type != null) {
                        ElneroLinkSpec spec = registry.get(type);
                        if (spec != null) {
                            specs.add(spec);
                        }
                    }
                }
            }
            return specs;
        }

        /**
         * Unlike getNewEntitySpecs, the snapshot sends every type used in the graph, since a new
         * session starts with nothing shared.
         */
        private void createSnapshot(GraphSnapshot snapshot, boolean addToResolver) throws CollaborationException {
            // Declared outside the lock so the shared sets are updated after _transactionIDLock is
            // released.
            Collection<ElneroEntitySpec> especs = null;
            Collection<ElneroLinkSpec> lspecs = null;
            synchronized (_transactionIDLock) {
                GraphID graphID = getGraphID();
                
                String graphXml = null;
                String entitySpecsXml = null;
                String linkSpecsXml = null;
                String iconsXml = null;

                GraphTransactionBatch batch = null;
                // Any exception while building the batch is printed and treated like an empty
                // graph: no transactions, specs or icons in the snapshot.
                try {
                    batch = createInitialTransactionBatch();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
                if (batch != null) {
                    try {
                        GraphTransactionSerializer graphSerializer = new GraphTransactionSerializer();
                        graphXml = graphSerializer.toString(batch, graphID);

                        EntitySpecSerializer entitySpecSerializer = new EntitySpecSerializer();
                        // Specs are taken from the batch, so only types used by entities in the
                        // graph, with their parents, are included.
                        especs = getEntitySpecs(batch, graphID);
                        entitySpecsXml = PayloadHelper.createPayload("especs", entitySpecSerializer.toString(especs), false);

                        LinkSpecSerializer linkSpecSerializer = new LinkSpecSerializer();
                        lspecs = getLinkSpecs(batch, graphID);
                        linkSpecsXml = PayloadHelper.createPayload("lspecs", linkSpecSerializer.toString(lspecs), false);

                        IconsSerializer serializer = new IconsSerializer();
                        // Icons are chosen from the entity specs just found, leaving out built-in
                        // ones.
                        IconCollection iconsToSend = getIconsToSend(especs);
                        iconsXml = serializer.toString(iconsToSend);                        
                    } catch (GraphSerializationException ex) {
                        throw new CollaborationSerializationException(ex);
                    }
                }
                snapshot.setEntitySpecs(entitySpecsXml);
                snapshot.setLinkSpecs(linkSpecsXml);
                snapshot.setIcons(iconsXml);
                snapshot.setTransactions(graphXml);

                // Layout and collection settings are included even when the graph is empty.
                snapshot.setLayoutSettings(createLayoutSettingsPayload(graphID));
                snapshot.setCollectionSettings(createCollectionSettingsPayload(graphID));
                
                // The snapshot takes this ID under the same lock as the graph it serializes, so
                // both describe the same point in the payload stream.
                snapshot.setLastTransactionID(_lastAppliedTransactionID);
            }
            // After the snapshot every type it carried counts as shared, so the next local edits
            // do not resend them.
            if (especs != null && !especs.isEmpty()) {
                synchronized (_entitySpecs) {
                    for (ElneroEntitySpec spec : especs) {
                        _entitySpecs.add(spec.getTypeName());
                    }
                }
            }
            if (lspecs != null && !lspecs.isEmpty()) {
                synchronized (_linkSpecs) {
                    for (ElneroLinkSpec spec : lspecs) {
                        _linkSpecs.add(spec.getTypeName());
                    }
                }
            }
        }

        @Override
        public void sendInitialGraph() {
            // Scheduled on the EDT and calls the private createSnapshot directly, since the public
            // one uses invokeAndWait.
            SwingUtilities.invokeLater(() -> {
                try {
                    // The resolver is reset before the snapshot so its history starts from the
                    // initial graph sent here.
                    conflictResolver().ifPresent(resolver -> resolver.reset());
                    GraphSnapshot snapshot = new GraphSnapshot();
                    createSnapshot(snapshot, true);

                    // The snapshot's fields, some of them possibly null, go into one start message
                    // serialized as XML.
                    StartGraphMessage message = StartGraphMessage.create(snapshot);

                    String xml = message.toXml();
                    LOG.log(Level.FINE, "Initial graph XML:\n{0}", xml);

                    tx().sendPayload(null, xml);
                } catch (CollaborationException ex) {
                    // A failure to build or send leaves the initial graph unsent; the error is
                    // reported to the room and shown.
                    error(ex);
                    NormalException.showStackTrace(ex);
                }
            });
        }
        
        /**
         * Feeds already-sent transactions to the resolver as outgoing, so later incoming batches
         * are checked against them.
         */
        @Override
        public void addToResolverQueue(Collection<String> transactions) {
            // Does nothing before connect, when no resolver exists.
            conflictResolver().ifPresent(resolver -> {
                try {
                    GraphTransactionSerializer serializer = new GraphTransactionSerializer();
                    GraphID graphID = getGraphID();
                    for (String payload : transactions) {
                        // The first string that fails to read stops the loop; batches read before
                        // it stay in the resolver.
                        GraphTransactionBatch batch = serializer.readBatch(payload, graphID);
                        resolver.outgoing(batch);
                    }
                } catch (CollaborationSerializationException ex) {
                    NormalException.showStackTrace(ex);
                }
            });
        }
        
        @Override
        public void resetResolver(){
            // Does nothing before connect.
            conflictResolver().ifPresent(resolver -> resolver.reset());
        }

        private String createCollectionSettingsPayload(GraphID graphID) throws CollaborationException {
            CollectionSettingsSerializer serializer = new CollectionSettingsSerializer();
            // Sent unwrapped, matching handleRxCollectionSettings, which reads the body directly.
            return serializer.toString(graphID, CollectionSettings.getDefault());
        }

        private String createLayoutSettingsPayload(GraphID graphID) {
            StringBuilder payload = new StringBuilder();
            // An empty list still yields a wrapped "layouts" payload.
            List<LayoutModeSettings> layoutModeSettings = getLayoutModeSettings(graphID);

            LayoutModeSerializer serializer = new LayoutModeSerializer();
            payload.append(PayloadHelper.createPayload("layouts",
                    serializer.toString(layoutModeSettings), false));
            return payload.toString();
        }

        private List<LayoutModeSettings> getLayoutModeSettings(GraphID graphID) {
            List<LayoutModeSettings> lms = new ArrayList<>();
            String viewGraphName = ViewGraphName.get(graphID);
            // A graph with no view name gives an empty list.
            if (viewGraphName != null) {
                // Only the settings of the one GraphView registered for the graph are included.
                GraphView graphView = GraphViewRegistry.get(graphID);
                LayoutSettings layoutSettings = graphView.getLayoutSettings();

                LayoutModeSettings settings = new LayoutModeSettings(viewGraphName, layoutSettings);
                lms.add(settings);
            }
            return lms;
        }
    }

    private class LogCallbackHandler implements LogCallback {

        @Override
        public void log(String message, Date timestamp) {
            // Every resolver message is shown as a warning, subject to the filter for that level
            // and the debug mode.
            LogMessageLevel level = LogMessageLevel.Warning;
            if (ChatFilterSettings.isShow(level, isDebugMode())) {
                logMessage(level, new OutputMessage(message), MessageColors.getColor(level), timestamp);
            }
        }
    }

    private class CollectionSettingsListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Skips changes this room made itself while applying received settings, and changes to
            // other graphs.
            if (!_doingCollectionSettings) {
                // The event's new value is taken to be a GraphID; a null value is ignored below.
                final GraphID graphID = (GraphID) evt.getNewValue();
                if (graphID != null && graphID.equals(getGraphID())) {
                    try {
                        final CollectionSettings settings = CollectionSettings.getDefault();

                        CollectionSettingsSerializer serializer = new CollectionSettingsSerializer();
                        // The full settings for the graph are sent, not only the property that
                        // changed.
                        String payload = serializer.toString(graphID, settings);
                        tx().sendPayload(null, payload);
                    } catch (CollaborationException ex) {
                        error(ex);
                        NormalException.showStackTrace(ex);
                    }
                }
            }
        }
    }

    private class LayoutChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (!_doingLayout) {
                // The new value is cast to LayoutSettingsWrapper, so every event from the
                // propagator must carry one.
                LayoutSettingsWrapper wrapper = (LayoutSettingsWrapper) evt.getNewValue();
                GraphID graphID = wrapper.getGraphID();
                // Only changes to this room's graph are sent; a wrapper with no graph ID is
                // ignored.
                if (graphID != null && graphID.equals(getGraphID())) {

                    // The view name is looked up from the graph ID here, while the received side
                    // passes it to LayoutHelper.setLayout.
                    String viewGraphName = ViewGraphName.get(graphID);
                    LayoutSettings layoutSettings = wrapper.getLayoutSettings();
                    LayoutModeSettings settings = new LayoutModeSettings(viewGraphName, layoutSettings);

                    LayoutModeSerializer serializer = new LayoutModeSerializer();
                    String payload = PayloadHelper.createPayload(
                            "layouts",
                            serializer.toString(Collections.singleton(settings)),
                            false);

                    try {
                        tx().sendPayload(null, payload);
                    } catch (CollaborationException ex) {
                        error(ex);
                        NormalException.showStackTrace(ex);
                    }
                }
            }
        }
    }

    /**
     * Blocks the chat room while a label editor is open and unblocks it when the editor closes.
     */
    public static class BlockListener extends NodeEditHook {

        /**
         * Static, so it reaches the room through the data object's lookup rather than through an
         * enclosing instance.
         */
        @Override
        public void handle(String id, GraphID graphID) {
            // For example, "labelEditorOpened" calls setBlocked(true) and "labelEditorClosed"
            // calls setBlocked(false).
            boolean openedEditor = "labelEditorOpened".equals(id);
            // Any other hook ID is ignored.
            if (openedEditor || "labelEditorClosed".equals(id)) {
                GraphDataObject gdo = GraphDataUtils.getGraphDataObject(graphID);
                // Nothing happens when no data object or no ChatRoomCookie is found for the graph.
                if (gdo != null) {
                    ChatRoomCookie cookie = gdo.getLookup().lookup(ChatRoomCookie.class);
                    if (cookie != null) {
                        ChatRoom chatRoom = cookie.getChatRoom();
                        try {
                            chatRoom.setBlocked(openedEditor);
                        } catch (ConnectionException ex) {
                            NormalException.showStackTrace(ex);
                        }
                    }
                }
            }
        }
    }

    public class GraphLoggerListener implements GraphLogListener {

        @Override
        public void logMessage(GraphID graphID, String message) {
            // Log messages for other graphs are not sent.
            if (graphID.equals(getGraphID())) {
                sendInfoNotification(message);
            }
        }
    }
}
