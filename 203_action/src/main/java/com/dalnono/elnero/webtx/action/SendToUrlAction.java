/*
 * Adds a graph action that posts the top graph and its selected entities as XML to a URL the user
 * picks, then opens the URL the server sends back. actionPerformed shows a dialog driven by
 * SendToUrlController and reads the URL that the controller parsed. It then serializes the graph
 * with CompactGraphWriter and hands the text to HttpAgent on a worker thread. Failures before the
 * thread starts and failures inside it are both shown in a dialog titled with getName() and then
 * logged.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.http.HttpAgent;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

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

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/webtx/action/SendToURL.png";
    }

    @Override
    protected void actionPerformed() {
        SendToUrlController controller = new SendToUrlController();

        EditDialogDescriptor dd = new EditDialogDescriptor("Send to URL", controller);
        DialogDisplayer dd2 = DialogDisplayer.getDefault();
        // Nothing is sent unless the dialog closes with OK; any other result ends the action here.
        if (DialogDescriptor.OK_OPTION.equals(dd2.notify(dd))) {
            try {
                // Holds the URL that SendToUrlController.validate parsed from the panel text.
                URL url = controller.getUrl();

                GraphID topGraphID = getTopGraphID();
                CompactGraphWriter writer = new CompactGraphWriter(new LinkNameMappings());
                // The graph text is built on the calling thread before the worker starts, so the
                // selection read is the one current when OK was pressed.
                String xml = writer.toString(topGraphID, getSelectedModelEntities(), false);

                HttpAgent httpAgent = new HttpAgent(url);
                // The post runs on its own thread so the event thread is not blocked.
                new Thread(() -> {
                    try {
                        // The response body is taken as a URL; a body that does not parse leads to
                        // the warning below rather than to the error dialog.
                        String fullUrl = httpAgent.doPostString("text/xml", xml);
                        try {
                            URL returnedUrl = new URL(fullUrl);
                            // The browser opens only when FileUtilities.isRemoteFileURL reports
                            // false for the returned URL.
                            if(!FileUtilities.isRemoteFileURL(returnedUrl))
                                HtmlBrowser.URLDisplayer.getDefault().showURL(returnedUrl);
                        } catch (MalformedURLException ex) {
                            NotifyDescriptor.Message message = new NotifyDescriptor.Message(
                                    "Returned URL is not valid: " + fullUrl);
                            message.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                            message.setTitle(getName());
                            dd2.notify(message);
                        }
                    }
                    catch (Exception ex) {
                        // Failures of the post itself land here and are shown as errors and
                        // logged.
                        NotifyDescriptor.Message message = new NotifyDescriptor.Message(
                                "Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                        message.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                        message.setTitle(getName());
                        dd2.notify(message);

                        NormalException.logStackTrace(ex);
                    }
                }, "Send to URL").start();
            }
            catch (Exception ex) {
                // Covers failures before the worker starts, such as in serialization or while
                // building the HttpAgent.
                NotifyDescriptor.Message message = new NotifyDescriptor.Message(
                        "Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                message.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                message.setTitle(getName());
                dd2.notify(message);

                NormalException.logStackTrace(ex);
            }
        }
    }
}
