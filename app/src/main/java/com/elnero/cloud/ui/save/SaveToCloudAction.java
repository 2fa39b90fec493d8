/*
 * Saves the graph in the active editor to the cloud server, either from the toolbar action or
 * through DefaultCloudSave. The save method checks authentication and editability, and asks for a
 * name when the graph is not yet registered as a cloud graph. saveToCloudInBackground serializes
 * the graph and its attachments on the calling thread. It then runs the network step inline or on
 * a new thread. That step logs in if needed, asks the server for the lock state to choose POST or
 * PUT, and uploads multipart content. On success it updates the shared CloudGraphRegistry, the
 * recent-graphs list and the editor's data object.
 */
package com.elnero.cloud.ui.save;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elnero.cloud.CloudAuth;
import com.elnero.cloud.CloudGraph;
import com.elnero.cloud.CloudGraphRegistry;
import com.elnero.cloud.lock.CloudGraphQueryResult;
import com.elnero.cloud.lock.CloudGraphQueryState;
import com.elnero.cloud.lock.CloudGraphQueryUtils;
import com.dalnono.elnero.certificates.rest.MultipartWriter;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.serializers.json.NeoJsonAttachments;
import com.dalnono.elnero.serializers.json.NeoJsonAttachmentsFactory;
import com.dalnono.elnero.serializers.json.NeoJsonWriter;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.RecentCloudGraphs;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.HtmlUIUtils;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

/**
 * Action which saves the current document to the Elnero Cloud
 */
public class SaveToCloudAction extends TopGraphAction {
    private static final Logger LOG = Logger.getLogger(SaveToCloudAction.class.getName());

    /**
     * Shared default instances: cloudAuth gates every step and supplies URLs and tokens, and the
     * registry decides enablement and records graphs after a successful upload.
     */
    private final CloudAuth cloudAuth = CloudAuth.getDefault();
    private final CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
    
    public SaveToCloudAction() {
        // The visibility value is read once, when the action is constructed, so a later change to
        // cloud authentication does not update it.
        putValue("visible", cloudAuth.isCloudAuthEnabled());
    }
    
    @Override
    public String getName() {
        return "Save To Cloud";
    }

    @Override
    protected String iconResource() {
        return "com/elnero/cloud/ui/save/SaveToCloud.png";
    }
    
    @Override
    protected boolean isEnabled(TopComponent tc) {
        boolean enabled = super.isEnabled(tc);
        if (enabled) {
            GraphID graphID = getTopGraphID();
            if (cloudGraphRegistry.isCloudGraph(graphID) && !cloudGraphRegistry.isEditable(graphID)) {
                enabled = false;
            }
        }
        return enabled;
    }
    
    @Override
    protected void actionPerformed(TopComponent tc) {
        // Only failures raised before the thread switch, such as the read-only check or
        // serialization errors, arrive here; failures on the upload thread are reported by
        // saveToCloudInBackgroundStep itself.
        if (cloudAuth.isCloudAuthEnabled()) {
            GraphID elneroGraphID = getTopGraphID();
            try {
                save(elneroGraphID, false);
            } catch(Exception ex) {
                displayErrorDialog("Cloud Graph could not be saved. ", elneroGraphID, ex);
            }
        }
    }
        
    /**
     * Package-private so DefaultCloudSave can call it. Returns without doing anything when cloud
     * authentication is off or the ID is null.
     */
    void save(final GraphID elneroGraphID, final boolean saveInEDT) throws Exception {
        if (cloudAuth.isCloudAuthEnabled()) {
            if (elneroGraphID == null) {
                return;
            }

            // The name comes from the top component, not from elneroGraphID, so both are assumed
            // to refer to the same graph.
            final TopComponent topComponent = getTopComponent();
            String graphName = GraphUtils.getTopGraphName(topComponent, "Cloud Graph");

            // If the graph is not currently a cloud graph, we need to ask for the graph name to save as.
            boolean save = true;
            if (!cloudGraphRegistry.isCloudGraph(elneroGraphID)) {
                final String saveToCloudResult = showSaveToCloudDialog(graphName);
                // A null result (Cancel or closed dialog) and an empty name both abandon the save
                // silently, with no error shown.
                if (saveToCloudResult == null || saveToCloudResult.isEmpty()) {
                    save = false; // Canceled
                } else {
                    graphName = saveToCloudResult;
                }
            } else {
                // A registered cloud graph is never renamed here; it keeps the top component's
                // name and must be editable, or the caller shows the exception.
                if (!cloudGraphRegistry.isEditable(elneroGraphID)) {
                    throw new IllegalStateException("Graph is Read Only!");
                }
            }

            if (save) {
                saveToCloudInBackground(elneroGraphID, topComponent, graphName, saveInEDT);
            }
        }
    }
    
    /**
     * Shows a modal prompt with the name field prefilled; returns the edited text only when the
     * Save option was chosen, otherwise null.
     */
    private String showSaveToCloudDialog(final String graphName) {
        final String saveOption = "Save To Cloud";
        final String cancelOption = "Cancel";
        final Object[] options = new Object[]{saveOption, cancelOption};
        final String description = "<b>Do you want to save your graph to Cloud?</b><br><br>You will be prompted to log in with your Elnero ID in your system browser.<br>No Elnero account? <a href='" + cloudAuth.getCloudUiUrl() + "'>Create ID ></a>";
        final String title = "Save To Cloud";
        final JEditorPane htmlPane = HtmlUIUtils.getHtmlPane(description);
        // Copies a default panel's background so the HTML pane blends into the dialog.
        htmlPane.setBackground(new JPanel().getBackground());

        JPanel formPane = new JPanel();
        formPane.setLayout(new GridBagLayout());
        
        JLabel graphNameLabel = new LabelWithBackground("Graph Name");
        JTextField graphNameField = new JTextField();
        graphNameField.setText(graphName);

        // Anchor 18 is GridBagConstraints.NORTHWEST and fill 1 is BOTH; the label has no
        // horizontal weight, so the text field placed in column 1 with weightx 1 takes all extra
        // width.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 1, 18, 1,
                new Insets(15, 10, 15, 10), 0, 0);
        formPane.add(graphNameLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0D;
        formPane.add(graphNameField, gbc);

        JPanel wrapperPane = new JPanel();
        wrapperPane.setLayout(new BoxLayout(wrapperPane, BoxLayout.Y_AXIS));
        wrapperPane.add(htmlPane);
        wrapperPane.add(formPane);

        final DialogDescriptor dd = new DialogDescriptor(wrapperPane, title, true, options, saveOption, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        // notify blocks until the modal dialog closes, so the field text read below is final.
        DialogDisplayer.getDefault().notify(dd);
        return dd.getValue().equals(saveOption) ? graphNameField.getText() : null;
    }
    
    /**
     * Serializing before any thread switch means the JSON reflects the graph as it was when the
     * save started, and a JsonProcessingException reaches save's caller.
     */
    private void saveToCloudInBackground(final GraphID elneroGraphID, final TopComponent topComponent, final String graphName, final boolean saveInEDT) throws JsonProcessingException {
        NeoJsonAttachmentsFactory attsFactory = new NeoJsonAttachmentsFactory();
        Map<Guid, NeoJsonAttachments> attachments = attsFactory.getAttachments(elneroGraphID);
        
        NeoJsonWriter jsonWriter = new NeoJsonWriter(elneroGraphID, graphName, attachments);
        final String graphJson = jsonWriter.writeToString();
        LOG.finer(graphJson);

        // Runs inline only when the caller asked for it and really is on the event thread;
        // otherwise a named worker thread does the network work, and the step is told it is not on
        // the event thread.
        if(saveInEDT && SwingUtilities.isEventDispatchThread()) {
            saveToCloudInBackgroundStep(elneroGraphID, topComponent, graphJson, attachments, graphName, true);
        } else {
            new Thread(() -> saveToCloudInBackgroundStep(elneroGraphID, topComponent, graphJson, attachments, graphName, false), "Save To Cloud").start();
        }
    }

    /**
     * writes the STG to Cloud
     * @param elneroGraphID
     * @param graphJson
     * @param attachments 
     */
    private void saveToCloudInBackgroundStep(final GraphID elneroGraphID  , final TopComponent topComponent, final String graphJson, final Map<Guid, NeoJsonAttachments> attachments, final String graphName, final boolean saveInEDT) {
        try {
            // Make sure that we're authorized
            boolean save = false;
            if(!cloudAuth.isAuthorized()) {
                // Log in now
                try {
                    // Login may open the system browser; its exception is rewrapped so the dialog
                    // shows a short reason.
                    cloudAuth.login(true, true, true, true);
                } catch(Exception ex) {
                    throw new Exception("Browser authentication failed" + (ex.getMessage() != null ? ": " + ex.getMessage() : ""));
                }

                // Verify that we are logged in
                if(!cloudAuth.isAuthorized()) {
                    String problemMessage = cloudAuth.getProblemMessage(true);
                    // Dialogs must be shown on the event thread, so from the worker thread they
                    // are queued with invokeLater.
                    if(saveInEDT && SwingUtilities.isEventDispatchThread()) {
                        displayErrorDialog("Cloud Graph \"" + graphName + "\" could not be saved - authentication token invalid: " + problemMessage, elneroGraphID, null);
                    } else {
                        SwingUtilities.invokeLater(() -> displayErrorDialog("Cloud Graph \"" + graphName + "\" could not be saved - authentication token invalid: " + problemMessage, elneroGraphID, null));
                    }
                } else {
                    save = true;
                }
            } else {
                save = true;
            }

            // save to Cloud server
            if(save) {
                // If the upload throws, the data object below stays modified and keeps its name.
                saveToCloud(elneroGraphID, graphJson, attachments, graphName);
                
                // Uses the top component that was active when the save was started.
                GraphDataObject gdo = topComponent.getLookup().lookup(GraphDataObject.class);
                gdo.setModified(false);
                gdo.rename(graphName);
                gdo.updateDisplayName();
                gdo.updateBackupData();
            }
        } catch(Exception ex) {
            if(saveInEDT && SwingUtilities.isEventDispatchThread()) {
                displayErrorDialog("Cloud Graph \"" + graphName + "\" could not be saved. ", elneroGraphID, ex);
            } else {
                SwingUtilities.invokeLater(() -> displayErrorDialog("Cloud Graph \"" + graphName + "\" could not be saved. ", elneroGraphID, ex));
            }
        }
    }

    /**
     * The server's lock state decides the request: a missing graph is created with POST, a graph
     * locked by this user is overwritten with PUT, and every other state fails.
     */
    private void saveToCloud(final GraphID elneroGraphID, final String graphJson, final Map<Guid, NeoJsonAttachments> attachments, final String graphName) throws Exception {
        // Query if setting the lock is possible
        final CloudGraphQueryResult result = CloudGraphQueryUtils.findGraph(cloudAuth, elneroGraphID);
        final CloudGraphQueryState state = result.getQueryState();
        switch(state) {
            case ERROR__GRAPH_DOES_NOT_EXIST_YET:
                // The graph does not exist yet in the Cloud, so we first have to create it
                // by POSTing the STG
                sendGraph(elneroGraphID, graphJson, attachments, graphName, true);
                break;
            case GRAPH_EXISTS_AND_USER_HAS_LOCK:
                // Overwrite the content by PUTing the STG
                sendGraph(elneroGraphID, graphJson, attachments, graphName, false);
                break;
            case GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK:
            case FIND__GRAPH_EXISTS_BUT_NOT_LOCKED:
            case FAILED:
                // Log and fail; the caller shows the error dialog
                LOG.log(Level.WARNING, state.getMsg()+" Graph ID: {0}, with name: {1}", new Object[]{elneroGraphID, graphName});
                // The exception message becomes the tail of the error dialog shown by
                // saveToCloudInBackgroundStep.
                throw new IllegalStateException(state.getMsg());
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Sends the graph JSON as multipart/form-data to the Cloud server
     * @param elneroGraphID
     * @param graphJson
     * @param attachments
     * @param post true for POST, false for PUT
     * @throws Exception 
     */
    private void sendGraph(GraphID elneroGraphID, String graphJson, Map<Guid, NeoJsonAttachments> attachments, String graphName, boolean post) throws Exception {
        // The graph ID's string form is placed into the path, so POST and PUT both target the same
        // content URL.
        URL url = new URL(cloudAuth.getCloudSyncUrl() + "/graphs/" + elneroGraphID + "/content/blob");
        // try-with-resources closes the writer even when send or the registry update throws.
        try(MultipartWriter writer = new MultipartWriter(url)) {
            String accessToken = cloudAuth.getAccessTokenString();
            writer.getHttpAgent().setAccessToken(accessToken);
            writer.queueText("graph", graphName, graphJson);
            queueAttachments(writer, attachments);
            
            // prevProgress starts at -1 so the first callback, even at 0%, updates the status
            // text; afterwards text changes only when the whole percent changes. Example: 2,500 of
            // 10,000 bytes gives 25%.
            final AtomicLong prevProgress = new AtomicLong(-1);
            final long totalBytes = writer.getTotalBytesToWrite();
            writer.setBytesWrittenCallback((Long bytesWritten) -> {
                // The product 100 * bytesWritten is computed in long before dividing, so large
                // uploads do not overflow int at that step.
                long progressPercent = (int)(100 * bytesWritten / totalBytes);
                if(progressPercent != prevProgress.getAndSet(progressPercent)) {
                    StatusDisplayer.getDefault().setStatusText("Save To Cloud - " + progressPercent + "%");
                }
            });

            // post selects POST when true and PUT when false; the server's response text is only
            // logged.
            String result = writer.send(post);
            LOG.log(Level.FINE, "Result: {0}", result);
            
            // The graph is now a Cloud Graph.
            // It is no longer registered as a version of a Cloud Graph
            if (cloudGraphRegistry.isVersionOfCloudGraph(elneroGraphID)) {
                cloudGraphRegistry.removeVersionOfCloudGraph(elneroGraphID);
            }
            cloudGraphRegistry.addCloudGraph(elneroGraphID, new CloudGraph(elneroGraphID, graphName, Boolean.TRUE));
            
            // Add the graph to recently opened
            RecentCloudGraphs.getDefault().addCloudGraph(elneroGraphID.toString(), graphName);
        }
    }

    /**
     * Numbers files across each attachment group from that group's first index, one per file; for
     * example first index 3 with two files gives att3 and att4.
     */
    private void queueAttachments(MultipartWriter writer, Map<Guid, NeoJsonAttachments> attachments) throws IOException {
        for (NeoJsonAttachments atts : attachments.values()) {
            int attNum = atts.getFirstIndex();
            for (Attachment attachment : atts.getAttachments()) {
                int id = attachment.getId();
                // The bytes come from the FileStore entry for the attachment ID; the stored file
                // name only contributes its extension to the upload name.
                File file = FileStore.getDefault().get(id);
                Path filePath = file.toPath();
                String filename = attachment.getFileName();
                String uploadFilename = getUploadFilename(filename, attNum++);
                writer.queueFile("attachments", uploadFilename, filePath);
            }
        }
    }
    
    /**
     * Builds the part name from the index and extension: "photo.JPG" with 5 gives "att5.JPG", and
     * a name with no extension gives "att5".
     */
    private String getUploadFilename(String filename, int attNum) {
        String ext = FilenameUtils.getExtension(filename);
        if(!ext.isEmpty()) {
            ext = "." + ext;
        }
        return "att" + attNum + ext;
    }
    
    /**
     * Callers run this on the event thread; the exception message, if any, is appended to the
     * prefix, shown in a modal error dialog, then logged with the graph ID and stack trace.
     */
    private void displayErrorDialog(final String errorPrefix, final GraphID cloudGraphId, final Exception ex) {
        String errorMessage = (ex == null) ? errorPrefix : (errorPrefix + ex.getMessage());
        NotifyDescriptor.Message msg = new NotifyDescriptor.Message(errorMessage);
        msg.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
        msg.setTitle(getName());
        DialogDisplayer.getDefault().notify(msg);
        LOG.log(Level.WARNING, "Graph {0}: {1}", new Object[]{cloudGraphId, errorMessage});
        if(ex != null) {
            NormalException.logStackTrace(ex);
        }
    }
}
