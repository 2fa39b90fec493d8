/*
 * Opens a graph stored in the cloud in a local tab, either picked by the user in a dialog or
 * handed in through the setters before actionPerformed runs. The first openFromCloud works on the
 * calling thread: it picks the local graph ID and focuses an existing tab instead when the graph
 * or version is already open. Otherwise it starts a background thread that signs in if needed and
 * runs the second openFromCloud. That overload asks the cloud for the lock or find state to settle
 * editability, downloads the graph JSON and each attachment over HTTP with the access token, and
 * queues the filled reader on the event thread to open the tab and register the graph.
 */
package com.elnero.cloud.ui.open;

import com.elnero.cloud.CloudAuth;
import com.elnero.cloud.CloudGraph;
import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.cloud.lock.CloudGraphQueryResult;
import com.elnero.cloud.lock.CloudGraphQueryState;
import com.elnero.cloud.lock.CloudGraphQueryUtils;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.serializers.json.AttachmentDto;
import com.dalnono.elnero.serializers.json.AttachmentsDto;
import com.dalnono.elnero.serializers.json.NeoJsonReader;
import com.dalnono.elnero.serializers.json.NeoSpecialProperty;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.ui.graph.data.RecentCloudGraphs;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Setter values are a one-shot request: actionPerformed copies and clears them before opening, so
 * a later menu call with no setter calls shows the dialog again.
 */
public class OpenFromCloudAction extends SystemAction {
    private static final Logger LOG = Logger.getLogger(OpenFromCloudAction.class.getName());
    private static final boolean TEST_OPENED_FROM_NETBEANS = false;

    private final CloudAuth cloudAuth = CloudAuth.getDefault();
    /**
     * Pending request filled by the package-private setters; a non-null ID makes the next
     * actionPerformed open directly without the dialog.
     */
    private String cloudGraphId;
    private String cloudGraphVersion;
    /**
     * Null lets the server lock result decide editability, TRUE requires that this user already
     * holds the lock, and FALSE opens a read-only copy.
     */
    private Boolean editable;

    /**
     * Marked not visible; the File menu entry of the layer does not read that flag, and the action
     * does nothing while cloud graphs are off.
     */
    public OpenFromCloudAction() {
        putValue("visible", false);
    }

    @Override
    public String getName() {
        return "Open From Cloud";
    }

    @Override
    protected String iconResource() {
        return "com/elnero/cloud/ui/save/SaveToCloud.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    void setCloudGraphId(String cloudGraphId) {
        this.cloudGraphId = cloudGraphId;
    }

    void setCloudGraphVersion(String cloudGraphVersion) {
        this.cloudGraphVersion = cloudGraphVersion;
    }

    void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void actionPerformed(ActionEvent e) {
        // With cloud auth disabled the action does nothing at all.
        if (cloudAuth.isCloudAuthEnabled()) {
            if (cloudGraphId == null) {
                final OpenFromCloudController controller = new OpenFromCloudController();
                EditDialogDescriptor descriptor = new EditDialogDescriptor(getName(), controller);
                final DialogDisplayer displayer = DialogDisplayer.getDefault();

                // Only the OK button opens anything. Version and editable are passed as null here,
                // so the lock attempt decides whether the graph is editable.
                if (DialogDescriptor.OK_OPTION.equals(displayer.notify(descriptor))) {
                    openFromCloud(controller.getCloudGraphId(), null, null, displayer, getName());
                }
            } else {
                // The fields are reset before opening, so the request is used once even if the
                // open fails or returns early.
                final String tmpId = cloudGraphId;
                cloudGraphId = null;
                final String tmpVersion = cloudGraphVersion;
                cloudGraphVersion = null;
                final Boolean tmpEditable = editable;
                editable = null;
                openFromCloud(tmpId, tmpEditable, tmpVersion, DialogDisplayer.getDefault(), getName());
            }
        }
    }

    /**
     * Settles the local graph ID and the already-open checks synchronously, then moves login and
     * every HTTP call to a background thread so none of them run on the calling thread.
     */
    private void openFromCloud(final String cloudGraphIdString,
                               final Boolean editable,
                               final String cloudGraphVersion,
                               final DialogDisplayer displayer,
                               final String errorDialogTitle) {
        try {
            // A null ID fails here with NullPointerException before any registry lookup.
            Objects.requireNonNull(cloudGraphIdString, "cloudGraphId must not be null");
            final GraphID cloudGraphID = GraphID.parse(cloudGraphIdString);

            final GraphID elneroGraphID;
            // Read-only copy: if the registry already holds this cloud graph at this version, that
            // tab is focused. Otherwise a fresh local ID is made, so the copy never shares the
            // cloud ID with an editable open of the same graph.
            if (Boolean.FALSE.equals(editable)) {
                GraphID elneroVersionGraphID = CloudGraphRegistry.getDefault().getSameVersionOfCloudGraph(cloudGraphID, cloudGraphVersion);
                if (elneroVersionGraphID != null) {
                    TopComponent topComponent = GraphDataUtils.getTopComponent(elneroVersionGraphID);
                    if (topComponent != null) {
                        topComponent.requestActive();
                        LOG.log(Level.WARNING, "Cloud graph version already open - cloud ID: {0}, open ID: {1}", new Object[]{cloudGraphID, elneroVersionGraphID});
                        StatusDisplayer.getDefault().setStatusText("Cloud graph version already open");
                        return;
                    } else {
                        LOG.log(Level.WARNING, "Cloud graph version - open tab not found - cloud ID: {0}, open but not found ID: {1}", new Object[]{cloudGraphID, elneroVersionGraphID});
                        StatusDisplayer.getDefault().setStatusText("Cloud graph version - open tab not found");
                        return;
                    }
                }

                elneroGraphID = GraphID.create();
                LOG.log(Level.INFO, "Cloud graph - opening copy as read-only - cloud ID: {0}, new ID: {1}", new Object[]{cloudGraphID, elneroGraphID});
                StatusDisplayer.getDefault().setStatusText("Cloud graph - opening copy as read-only");
            } else {
                // Editable or undecided: the local ID is the cloud ID itself, so an open store
                // under that ID means the graph is already open and its tab is focused.
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(cloudGraphID)) {
                    TopComponent topComponent = GraphDataUtils.getTopComponent(cloudGraphID);
                    if (topComponent != null) {
                        topComponent.requestActive();
                        LOG.log(Level.WARNING, "Cloud graph already open - cloud ID: {0}", cloudGraphID);
                        StatusDisplayer.getDefault().setStatusText("Cloud graph already open");
                        return;
                    } else {
                        LOG.log(Level.WARNING, "Cloud graph - open tab not found - cloud open but not found ID: {0}", cloudGraphID);
                        StatusDisplayer.getDefault().setStatusText("Cloud graph - open tab not found");
                        return;
                    }
                }

                elneroGraphID = cloudGraphID;
            }

            // Background thread: any failure here, including a failed login, is shown later as a
            // warning dialog on the event thread.
            new Thread(() -> {
                try {
                    if (!cloudAuth.isAuthorized()) {
                        try {
                            cloudAuth.login(true, true, true, true);

                        } catch (Exception ex) {
                            // The login exception is rewrapped so the dialog text starts with the
                            // reason and keeps the original message when there is one.
                            throw new Exception("Browser authentication failed" + ((ex.getMessage() != null) ? (": " + ex.getMessage()) : ""));
                        }

                        // Login can return without throwing yet leave no valid token, so
                        // authorization is checked a second time.
                        if (!cloudAuth.isAuthorized()) {
                            String problemMessage = cloudAuth.getProblemMessage(true);
                            throw new Exception("Browser authentication failed - token invalid: " + problemMessage);
                        }
                    }

                    openFromCloud(elneroGraphID, cloudGraphID, editable, cloudGraphVersion);

                } catch (Exception ex) {
                    SwingUtilities.invokeLater(() -> {
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Cloud graph could not open. " + ex.getMessage());
                        msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                        msg.setTitle(errorDialogTitle);
                        displayer.notify(msg);

                        NormalException.logStackTrace(ex);
                    });
                }
            }, "Open From Cloud")
            .start();
        } catch (GraphStoreException ex) {
            // Only GraphStoreException from the synchronous part is caught; its error dialog is
            // queued on the event thread like the background failures.
            SwingUtilities.invokeLater(() -> {
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                msg.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                msg.setTitle(errorDialogTitle);
                displayer.notify(msg);

                NormalException.logStackTrace(ex);
            });
        }
    }

    /**
     * Open the graph from the Cloud.
     * Values for elneroGraphID and cloudGraphId are the same except when opening a copy as read-only,
     * in which case a new elneroGraphID is assigned.
     *
     * @param elneroGraphID
     * @param cloudGraphId
     */
    private void openFromCloud(GraphID elneroGraphID, GraphID cloudGraphId, Boolean editable, String cloudGraphVersion) throws Exception {
        // Undecided editability: a lock is attempted. Holding it opens the graph editable under
        // the cloud ID. If another user holds the lock or locking is refused, the graph opens
        // read-only instead.
        if (editable == null) {
            CloudGraphQueryResult queryResult = CloudGraphQueryUtils.lock(cloudAuth, cloudGraphId);
            // Starts as read-only; only the lock-held case sets it back to true.
            editable = false;
            CloudGraphQueryState state = queryResult.getQueryState();
            switch (state) {
                case FAILED:
                case ERROR__GRAPH_DOES_NOT_EXIST_YET:
                    LOG.log(Level.WARNING, state.getMsg() + " Cloud ID: {0}, open ID: {1}", new Object[]{cloudGraphId, elneroGraphID});
                    throw new IllegalStateException(state.getMsg());
                case GRAPH_EXISTS_AND_USER_HAS_LOCK:
                    editable = true;
                    break;
                case ERROR_LOCKPUT__GRAPH_EXISTS_BUT_USER_CANNOT_LOCK1:
                case LOCKPUT_GRAPH_EXISTS_BUT_USER_CANNOT_LOCK2:
                case GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK:
                    // Example: a dialog open passes cloud ID X as both IDs; when another user
                    // holds X's lock, the copy gets a new local ID, and openGraph later registers
                    // it as a version rather than under X.
                    if (elneroGraphID.equals(cloudGraphId)) {
                        elneroGraphID = GraphID.create();
                    }
                    break;
                // Any other query state aborts the open.
                default:
                    throw new UnsupportedOperationException("Not supported yet.");
            }

        } else if (Boolean.TRUE.equals(editable)) {
            // Editable demanded: this is only a lookup, and the open goes ahead just when this
            // user already holds the lock; every other state throws with the state's message.
            CloudGraphQueryResult queryResult = CloudGraphQueryUtils.findGraph(cloudAuth, cloudGraphId);
            editable = false;
            CloudGraphQueryState state = queryResult.getQueryState();
            switch (state) {
                case FAILED:
                case ERROR__GRAPH_DOES_NOT_EXIST_YET:
                case GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK:
                case FIND__GRAPH_EXISTS_BUT_NOT_LOCKED:
                    LOG.log(Level.WARNING, state.getMsg() + " Cloud ID: {0}, open ID: {1}", new Object[]{cloudGraphId, elneroGraphID});
                    throw new IllegalStateException(state.getMsg());
                case GRAPH_EXISTS_AND_USER_HAS_LOCK:
                    editable = true;
                    break;
                default:
                    throw new UnsupportedOperationException("Not supported yet.");
            }
        } else {
            // Read-only copy: any existing graph is accepted whoever holds the lock, and editable
            // stays FALSE.
            CloudGraphQueryResult queryResult = CloudGraphQueryUtils.findGraph(cloudAuth, cloudGraphId);
            CloudGraphQueryState state = queryResult.getQueryState();
            switch (state) {
                case FAILED:
                case ERROR__GRAPH_DOES_NOT_EXIST_YET:
                    LOG.log(Level.WARNING, state.getMsg() + " Cloud ID: {0}, open ID: {1}", new Object[]{cloudGraphId, elneroGraphID});
                    throw new IllegalStateException(state.getMsg());
                case GRAPH_EXISTS_AND_USER_HAS_LOCK:
                case GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK:
                case FIND__GRAPH_EXISTS_BUT_NOT_LOCKED:
                    // ok
                    break;
                default:
                    throw new UnsupportedOperationException("Not supported yet.");
            }
        }

        // The reader carries both IDs, editability and version through the download, attachment
        // and open steps; every branch above leaves editable non-null.
        NeoJsonReader reader = new NeoJsonReader(elneroGraphID, cloudGraphId, editable, cloudGraphVersion);
        try {
            downloadGraph(reader);

        } catch (Exception ex) {
            // A failed download closes the local store the reader may have started, then rethrows
            // so the background thread reports it.
            closeGraphStore(elneroGraphID);
            throw ex;
        }

        if (!editable && cloudGraphVersion != null) {
            // Read-only versions get a suffix made of the last 12 characters of the version
            // string, e.g. name Plan with a version ending in abcdef123456 becomes Plan
            // vabcdef123456.
            reader.setGraphName(reader.getGraphName() + " v" + cloudGraphVersion.substring(cloudGraphVersion.length() - 12));
        }

        try {
            downloadAttachments(reader);

        } catch (Exception ex) {
            closeGraphStore(elneroGraphID);
            throw ex;
        }

        // Opening touches tabs and registries, so it is queued on the event thread; the finally
        // block removes the wait cursor even when opening throws.
        SwingUtilities.invokeLater(() -> {
            try {
                WindowUtil.showWaitCursor();
                openGraph(reader);

            } catch (final Exception ex) {
                Exceptions.printStackTrace(ex);

            } finally {
                WindowUtil.hideWaitCursor();
            }
        });
    }

    /**
     * Fires closing, then closes and fires closed only when a store exists and is open. A store
     * error is logged rather than thrown, so the caller rethrows the original download error.
     */
    private void closeGraphStore(GraphID elneroGraphID) throws GraphStoreException {
        GraphLifeCycleManager.getDefault().fireGraphClosing(elneroGraphID);
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(elneroGraphID);
            if (graphStore != null && graphStore.isOpen()) {
                graphStore.close(true);
                GraphLifeCycleManager.getDefault().fireGraphClosed(elneroGraphID);
            }
        } catch (GraphStoreException ex) {
            NormalException.logStackTrace(ex);
        }
    }

    private void downloadGraph(NeoJsonReader reader) throws Exception {
        StatusDisplayer.getDefault().setStatusText("Syncing graph...");
        // URL is the sync base plus /graphs/{cloud ID}/content/blob, with ?versionId= appended
        // only when a version is set.
        HttpAgent httpAgent = createHttpAgent(cloudAuth.getCloudSyncUrl() + "/graphs/" + reader.getCloudGraphID() + "/content/blob" + (reader.getCloudGraphVersion() == null ? "" : ("?versionId=" + reader.getCloudGraphVersion())));
        httpAgent.setAcceptContentType("application/json");
        httpAgent.doGet();
        String response = readResponse(httpAgent);
        // The whole JSON body is parsed at once; downloadAttachments then works from the
        // attachment properties the reader collected.
        reader.readFromString(response);
    }

    private void downloadAttachments(NeoJsonReader reader) throws Exception {
        Map attachmentProps = reader.getAttachmentProperties();
        // Total attachments over all entities, used only as the denominator of the progress text;
        // e.g. entities with 2 and 3 attachments give 5.
        int attCount = attachmentProps.values().stream().mapToInt(atts -> ((AttachmentsDto) atts).getAttachments().size()).sum();
        GraphDataStoreWriter dataStoreWriter = GraphStoreHelper.getGraphStore(reader.getElneroGraphID()).getGraphDataStore().getDataStoreWriter();
        for (Object value : attachmentProps.entrySet()) {
            // The raw map is cast entry by entry; a key that is not an entity or a value that is
            // not an AttachmentsDto throws ClassCastException.
            Map.Entry<ElneroEntity, AttachmentsDto> entry = (Map.Entry<ElneroEntity, AttachmentsDto>) value;
            ElneroEntity entity = entry.getKey();
            AttachmentsDto attsDto = entry.getValue();

            int primary = attsDto.getPrimary();
            Attachments attachments = new Attachments();
            for (AttachmentDto attDto : attsDto.getAttachments()) {
                Attachment att = downloadAttachment(reader, attDto, attCount);
                attachments.add(att);

                // The DTO's primary index picks the primary image; if no attachment has that
                // index, none is set.
                if (primary == attDto.getIndex()) {
                    attachments.setPrimaryImage(att);
                }
            }

            PropertyDescriptor attProp = NeoSpecialProperty.ATTACHMENTS.toDisplayDescriptor();
            // All of an entity's attachments are set as one Attachments value and written back
            // through the data store writer.
            entity.setValue(attProp, attachments);
            dataStoreWriter.updateEntity(entity);

            // Set after each entity, so the text stays once the last entity is written.
            StatusDisplayer.getDefault().setStatusText("Downloaded graph");
        }
    }

    private Attachment downloadAttachment(NeoJsonReader reader, AttachmentDto attachment, int attachmentCount) throws Exception {
        // The attachment's index is both the server path segment and the progress number; e.g.
        // index 2 with 5 in total shows Syncing attachment 3/5.
        int attachmentNum = attachment.getIndex();
        StatusDisplayer.getDefault().setStatusText("Syncing attachment " + (attachmentNum + 1) + "/" + attachmentCount);

        String filename = attachment.getFilename();
        String source = attachment.getSource();

        HttpAgent httpAgent = createHttpAgent(cloudAuth.getCloudSyncUrl() + "/graphs/" + reader.getCloudGraphID() + "/content/attachments/" + attachmentNum + (reader.getCloudGraphVersion() == null ? "" : ("?versionId=" + reader.getCloudGraphVersion())));
        httpAgent.setAcceptContentType("text/plain");
        httpAgent.doGet();

        // The response body goes into the file store under the attachment's filename; the returned
        // ID plus the source URL make the attachment, and the stream is closed afterwards.
        try (InputStream inputStream = httpAgent.getInputStream()) {
            int id = FileStore.getDefault().add(inputStream, filename);
            return new Attachment(id, new FastURL(source));
        }
    }

    /**
     * Runs on the event thread: the tab is opened first, then the graph is registered.
     */
    private void openGraph(NeoJsonReader reader) {
        GraphID elneroGraphID = reader.getElneroGraphID();
        GraphID cloudGraphID = reader.getCloudGraphID();
        String graphName = reader.getGraphName();

        //open from top components.
        CloudGraphOpenAction openAction = SystemAction.get(CloudGraphOpenAction.class);
        openAction.setGraph(elneroGraphID, graphName);
        openAction.performAction();

        CloudGraph cloudgraph = new CloudGraph(elneroGraphID, cloudGraphID, reader.getCloudGraphVersion(), graphName, reader.isEditable(), null);
        // Equal IDs occur only for an editable open, which is registered under the cloud ID and
        // added to the recent list. Any other open is a read-only copy, registered as a version
        // that getSameVersionOfCloudGraph can find later.
        if (elneroGraphID.equals(cloudGraphID)) {
            CloudGraphRegistry.getDefault().addCloudGraph(cloudGraphID, cloudgraph);
            RecentCloudGraphs.getDefault().addCloudGraph(cloudGraphID.toString(), graphName);
        } else {
            CloudGraphRegistry.getDefault().addVersionOfCloudGraph(elneroGraphID, cloudgraph);
        }
    }

    private String readResponse(HttpAgent agent) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            // Lines are joined with their terminators dropped, so the returned text has no line
            // breaks.
            for (String inputLine; (inputLine = in.readLine()) != null;) {
                response.append(inputLine);
            }
            return response.toString();
        }
    }

    private HttpAgent createHttpAgent(String urlStr) throws Exception {
        // The token is read for each request, so calls made after the login step use the token it
        // produced.
        String accessToken = cloudAuth.getAccessTokenString();
        URL url = new URL(urlStr);
        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setAccessToken(accessToken);
        return httpAgent;
    }
}
