/*
 * Adds a node action for the selected entity nodes. It asks for a target URL in a dialog, then
 * copies the selection and the edges among it into a new graph. That graph is posted as compact
 * XML, and the response is opened in the browser when it parses as a URL that is not a remote
 * file. The action runs asynchronously, and both the enable check and performAction recompute the
 * entity nodes from the activated nodes. Any failure after OK is shown in an error dialog and
 * logged, while a non-URL response gives only a warning dialog.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.graph.CopyType;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;
import com.dalnono.elnero.ui.graph.CopyFactories;
import com.dalnono.elnero.ui.graph.GraphStructureUtils;
import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;
import com.dalnono.elnero.ui.graph.view2d.Cursors;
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
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.D.q;
import dalrarel.A.I.QA;

/**
 * Copies the selected entities into a new graph, asks the user for a URL
 * and posts the graph to it.
 */
public class SendToUrlAction extends NodeAction
{
    public SendToUrlAction()
    {
        putValue("position", 750);
    }

    public String getName()
    {
        return "Send to URL";
    }

    protected String iconResource()
    {
        return "com/dalnono/elnero/webtx/action/SendToURL.png";
    }

    @Override
    protected boolean asynchronous()
    {
        // The action runs off the event thread, so the HTTP post does not freeze the interface.
        return true;
    }

    protected void performAction(Node[] nodes)
    {
        // The passed array is replaced by entity nodes taken from the currently activated nodes.
        // If no entity nodes remain, nothing happens and no dialog is shown.
        nodes = GraphNodeManager.getEntityNodes(getActivatedNodes());
        if (isEnabled(nodes)) {
            SendToUrlController controller = new SendToUrlController();
            EditDialogDescriptor descriptor = new EditDialogDescriptor("Send to URL", controller);

            DialogDisplayer displayer = DialogDisplayer.getDefault();
            // Only OK proceeds; cancelling or closing the dialog ends the action without posting.
            if (DialogDescriptor.OK_OPTION.equals(displayer.notify(descriptor))) {
                try {
                    // Read after the dialog closes, from the controller that backed the dialog's
                    // fields.
                    URL url = controller.getUrl();

                    ElneroGraph graph = createGraphFromSelection(nodes);

                    CompactGraphWriter writer = new CompactGraphWriter(new LinkNameMappings());
                    String xml = writer.toString(graph, false);

                    HttpAgent agent = new HttpAgent(url);
                    String returned = agent.doPostString("text/xml", xml);
                    // This inner try keeps an unparsable reply as a warning rather than letting it
                    // reach the general error handler below.
                    try
                    {
                        URL rurl = new URL(returned);
                        if(!FileUtilities.isRemoteFileURL(rurl)) //won't open any files from this url
                            HtmlBrowser.URLDisplayer.getDefault().showURL(rurl);
                    }
                    catch (MalformedURLException ex)
                    {
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Returned URL is not valid: " + returned);
                        msg.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
                        msg.setTitle(getName());
                        displayer.notify(msg);
                    }

                } catch (Exception ex) {
                    // Catches every exception from the URL, the copy, the serialization and the
                    // post. The message uses the simple class name, for example "Error:
                    // IOException: Connection refused".
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Error: " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                    msg.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                    msg.setTitle(getName());
                    displayer.notify(msg);
                    NormalException.logStackTrace(ex);
                }
            }
        }
    }

    private ElneroGraph createGraphFromSelection(Node[] nodes)
    {
        // Only the first node's graph is used as the source for the whole selection.
        QA g = getGraph(nodes[0]);

        // A fresh, empty model receives the copied nodes and edges, so the source graph is left in
        // place.
        QA model = new QA();

        Cursors.Node n = new Cursors.Node(nodes);
        Z es = GraphStructureUtils.getEdgesBetween(g, new Cursors.Node(nodes)).r();
        // The REFERENCE_PARTS copy type selects the factory used when copying the selected
        // elements into the new model.
        q._E factory = CopyFactories.create(CopyType.REFERENCE_PARTS);

        // copy the selected nodes and the edges between them into the new graph
        new q(factory).A(g, n, es, model);

        // Wraps the copied model as the ElneroGraph type that CompactGraphWriter accepts.
        return ElneroGraphManager.getWrapper(model);
    }

    protected boolean enable(Node[] nodes)
    {
        // The passed nodes are ignored, as in performAction, so enablement follows the same entity
        // filter.
        nodes = GraphNodeManager.getEntityNodes(getActivatedNodes());
        return isEnabled(nodes);
    }

    private static boolean isEnabled(Node[] nodes)
    {
        // A null or empty array disables the action.
        return nodes != null && nodes.length > 0;
    }

    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    private QA getGraph(Node node) {
        // Returns null when the node's lookup holds no Y.
        Y gh = (Y) node.getLookup().lookup(Y.class);
        if (gh != null) {
            return (QA) gh.H();
        }
        return null;
    }
}
