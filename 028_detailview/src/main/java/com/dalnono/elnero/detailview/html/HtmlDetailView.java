package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.ElneroPart;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.parser.DocumentBuilderImpl;
import org.lobobrowser.html.parser.InputSourceImpl;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

/**
 * Swing panel that shows the selected node as HTML and re-renders whenever the node's ElneroPart
 * fires a property change.
 */
public class HtmlDetailView extends JPanel {
    private HtmlPanel _htmlPanel;
    private DocumentBuilderImpl _docBuilder;
    private DetailViewRenderContext _renderContext;
    private NodeListener _listener = new NodeListener();
    
    public HtmlDetailView() {
        initComponents();
        // Quiets the HTML renderer's own logging below warnings.
        Logger.getLogger("org.lobobrowser").setLevel(Level.WARNING);
        _htmlPanel = new HtmlPanel();
        // Keep the panel from taking keyboard focus
        _htmlPanel.setFocusable(false);
        SimpleUserAgentContext uaCtx = new SimpleUserAgentContext();
        _renderContext = new DetailViewRenderContext(_htmlPanel, uaCtx);
        _docBuilder = new DocumentBuilderImpl(uaCtx, _renderContext);
        add(_htmlPanel, BorderLayout.CENTER);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    public void setSelectedNode(Node node) {
        Node oldNode = _renderContext.getSelectedNode();
        // Nothing happens when the same node is set again, so listeners are never added twice.
        // When the new node is null, the old listener is removed but the old node remains selected
        // in the render context.
        if (!Utilities.compareObjects(oldNode, node)) {
            if(oldNode != null)
                oldNode.getLookup().lookup(ElneroPart.class).removePropertyChangeListener(_listener);

            if (node != null) {
                _renderContext.setSelectedNode(node);
                String html = HtmlDetailViewRenderer.getDefault().render(node);
                updateView(html);
                // The listener is attached only after the first render, so the initial view never
                // comes from a change event.
                node.getLookup().lookup(ElneroPart.class).addPropertyChangeListener(_listener);
            }
        }
    }
    
    private void updateView(String html){
        Document document = null;
        StringReader reader = new StringReader(html);
        try {
            // The base URI gives relative references in the generated HTML a fixed root. Parse and
            // I/O failures are only logged and leave the previous document shown.
            InputSourceImpl src = new InputSourceImpl(reader, "http://localhost/com.dalnono.elnero");
            document = _docBuilder.parse(src);
            _htmlPanel.setDocument(document, _renderContext);
        } catch (SAXException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally{
            reader.close();
        }
    }
    
    private class NodeListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Node node = _renderContext.getSelectedNode();
            // Re-renders only while the node still belongs to a graph; this skips events from
            // nodes whose entity or link is no longer attached to one.
            if(node != null && getGraph(node) != null){
                updateView(HtmlDetailViewRenderer.getDefault().render(node));
            }
        }
    }
    
    private D getGraph(Node node) {
        Y entity = node.getLookup().lookup(Y.class);
        if(entity != null){
            return entity.H();
        }
        else{
            H link = node.getLookup().lookup(H.class);
            if(link != null){
                return link.a();
            }
        }
        return null;
    }
}
