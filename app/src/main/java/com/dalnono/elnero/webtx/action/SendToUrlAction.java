/*
 * Adds a graph action that posts the selected entities, and the links between them, to a URL
 * chosen in a dialog, then opens the address the server sends back. actionPerformed shows the
 * dialog and, only on OK, calls sendToUrl with the URL that SendToUrlController parsed while
 * validating. sendToUrl serializes on the event dispatch thread and passes the POST and the
 * handling of its reply to a new background thread. Each failure is reported in a message dialog
 * with the given title.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;
import com.dalnono.elnero.ui.graph.GraphStructureUtils;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;

public class SendToUrlAction extends TopGraphEntitySelectionAction {
    public SendToUrlAction() {
        putValue("position", 750);
    }

    @Override
    public String getName() {
        return "Send to URL";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/webtx/action/SendToURL.png";
    }

    @Override
    protected void actionPerformed() {
        SendToUrlController controller = new SendToUrlController();
        EditDialogDescriptor descriptor = new EditDialogDescriptor("Send to URL", controller);
        DialogDisplayer displayer = DialogDisplayer.getDefault();
        // Any other result, such as a cancelled or closed dialog, sends nothing. After OK, the
        // controller's URL is the one its last passing validate call parsed.
        if (DialogDescriptor.OK_OPTION.equals(displayer.notify(descriptor))) {
            sendToUrl(getTopGraphID(), getSelectedModelEntities(), controller.getUrl().toString(), displayer, getName());
        }
    }

    /**
     * Takes the graph, selection, URL text and dialog title as parameters instead of reading the
     * action's state. urlString is parsed again here, and a malformed one ends in the outer
     * catch's error dialog.
     */
    public static void sendToUrl(final GraphID graphID, final Set<EntityID> modelEntities, final String urlString, 
            final DialogDisplayer displayer, final String errorDialogTitle) {
        Runnable entitiesToUrl = () -> {
            try {
                URL url = new URL(urlString);
                CompactGraphWriter serializer = new CompactGraphWriter(new LinkNameMappings());
                // Only links between entities of the selection are written, so the POST body holds
                // just the selected subgraph.
                Set links = GraphStructureUtils.getLinksBetween(graphID, modelEntities);
                String data = serializer.toString(graphID, modelEntities, links, false);
                HttpAgent agent = new HttpAgent(url);
                new Thread(() -> {
                    try {
                        // This blocking network call runs off the event dispatch thread, and the
                        // returned body is then parsed as a URL to open.
                        String result = agent.doPostString("text/xml", data);
                        try {
                            URL target = new URL(result);
                            // A reply that parses but counts as a remote file URL is left unopened
                            // with no message. Any other valid URL goes to the browser.
                            if (!FileUtilities.isRemoteFileURL(target)) {
                                HtmlBrowser.URLDisplayer.getDefault().showURL(target);
                            }
                        } catch (MalformedURLException ex) {
                            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Returned URL is not valid: " + result);
                            msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                            msg.setTitle(errorDialogTitle);
                            displayer.notify(msg);
                        }
                    } catch (Exception ex) {
                        // Failures of the POST land here and are shown as class name and message,
                        // for example "Error: IOException: " followed by the exception text. They
                        // are also logged with their stack trace.
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                        msg.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                        msg.setTitle(errorDialogTitle);
                        displayer.notify(msg);
                        NormalException.logStackTrace(ex);
                    }
                }, "Send to URL").start();
            } catch (Exception ex) {
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                msg.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                msg.setTitle(errorDialogTitle);
                displayer.notify(msg);
                NormalException.logStackTrace(ex);
            }
        };
        
        // The selection is serialized on the event dispatch thread and the POST runs on a
        // background thread; off that thread it is queued there rather than run directly.
        if (SwingUtilities.isEventDispatchThread()) {
            entitiesToUrl.run();
        } else {
            SwingUtilities.invokeLater(entitiesToUrl);
        }
    }
}
