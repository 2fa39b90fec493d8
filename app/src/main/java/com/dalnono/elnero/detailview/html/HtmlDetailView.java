/*
 * Hosts an HTML panel that shows a rendered description of the selected graph part and keeps it
 * current. setSelectedPart renders the part, parses the markup and hands the document to the panel
 * together with the shared render context, then subscribes to that part's graph data store. Later
 * re-renders come from PartsListener when the store reports the part changed, and from clicks that
 * open or close a box. The selected part itself is held by the render context, not by this panel.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.parser.DocumentBuilderImpl;
import org.lobobrowser.html.parser.InputSourceImpl;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.w3c.dom.Document;
import org.w3c.dom.html2.HTMLElement;
import org.xml.sax.SAXException;

/**
 * Swing panel that shows the selected graph part as HTML and re-renders whenever the part changes
 * in its graph's data store.
 */
public class HtmlDetailView extends JPanel {
    private HtmlPanel _htmlPanel;
    private DocumentBuilderImpl _docBuilder;
    private DetailViewRenderContext _renderContext;
    private PartsListener _listener = new PartsListener();
    /**
     * This is the store the listener is registered with, or null, so the listener can be removed
     * from that same store when the selection changes.
     */
    private GraphDataStore _dataStore;
    
    public HtmlDetailView() {
        initComponents();
        // Lowers the renderer library's logging to warnings and worse.
        Logger.getLogger("org.lobobrowser").setLevel(Level.WARNING);
        _htmlPanel = new HtmlPanel();
        // Keep the panel from taking keyboard focus
        _htmlPanel.setFocusable(false);
        SimpleUserAgentContext uaCtx = new SimpleUserAgentContext();
        _renderContext = new DetailViewRenderContext(_htmlPanel, uaCtx) {
            /**
             * A box that was collapsed when the page was laid out is only shown again by a new
             * layout, so a click that opens or closes a box renders the part again.
             */
            @Override
            public boolean onMouseClick(HTMLElement element, MouseEvent event) {
                // The snapshot is taken before the base handler updates the settings, so comparing
                // afterwards shows whether this click changed a box.
                String collapsed = collapsedBoxes();
                boolean consumed = super.onMouseClick(element, event);
                if (!collapsed.equals(collapsedBoxes())) {
                    // Deferred so the new document is set after the current mouse event has been
                    // handled.
                    SwingUtilities.invokeLater(() -> rerender());
                }
                return consumed;
            }
        };
        // Parsing with the same user agent and render context routes embedded objects and links in
        // every parsed page through this view's context.
        _docBuilder = new DocumentBuilderImpl(uaCtx, _renderContext);
        add(_htmlPanel, BorderLayout.CENTER);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * Nothing happens when the same part is set again, so listeners are never added twice. A null
     * part stops listening and clears the render context.
     */
    public void setSelectedPart(GraphPart part) {
        if (!Utilities.compareObjects(_renderContext.getSelectedPart(), part)) {
            if (_dataStore != null) {
                // Removed first so change events from the previous part's store stop reaching this
                // view.
                _dataStore.removePropertyChangeListener(_listener);
                _dataStore = null;
            }
            _renderContext.setSelectedPart(part);
            if (part != null) {
                try {
                    // Rendering comes before subscribing; a GraphStoreException from rendering or
                    // store lookup is logged, and the listener is not added, leaving _dataStore
                    // null.
                    updateView(HtmlDetailViewRenderer.getDefault().render(part));
                    _dataStore = GraphStoreRegistry.getDefault().forGraphID(part.getGraphID()).getGraphDataStore();
                    _dataStore.addPropertyChangeListener(_listener);
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    public void addHtmlSelectListener(HtmlSelectListener listener) {
        _renderContext.addHtmlSelectListener(listener);
    }

    public void removeHtmlSelectListener(HtmlSelectListener listener) {
        _renderContext.removeHtmlSelectListener(listener);
    }
    
    /**
     * Builds one character per settings key in KEYS order, '1' for collapsed and '0' otherwise;
     * with three keys where only the second is collapsed the result is "010".
     */
    private static String collapsedBoxes() {
        StringBuilder collapsed = new StringBuilder();
        for (String key : HtmlDetailViewSettings.KEYS) {
            collapsed.append(HtmlDetailViewSettings.isCollapsed(key) ? '1' : '0');
        }
        return collapsed.toString();
    }

    /**
     * Renders whatever part the context holds when this runs, so a deferred call shows the current
     * selection; it does nothing when no part is selected.
     */
    private void rerender() {
        GraphPart part = _renderContext.getSelectedPart();
        if (part != null) {
            try {
                updateView(HtmlDetailViewRenderer.getDefault().render(part));
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void updateView(String html){
        Document document = null;
        StringReader reader = new StringReader(html);
        try {
            // The base URI gives relative references in the markup a location to resolve against.
            InputSourceImpl src = new InputSourceImpl(reader, "http://localhost/com.dalnono.elnero");
            // On a parse or read error the panel keeps its previous document; the reader is closed
            // in every case.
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
    
    private class PartsListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GraphPart part = _renderContext.getSelectedPart();
            // Re-renders only when the shown entity or link is among the changed parts.
            if(part != null && "partsChanged".equals(evt.getPropertyName())){
                // The event's new value is read as GraphDataMods, and the part's ID is checked
                // against both updated entities and updated links, so one check serves either kind
                // of part.
                GraphDataMods mods = (GraphDataMods) evt.getNewValue();
                if(mods.getEntitiesUpdated().containsKey(part.getID()) || mods.getLinksUpdated().containsKey(part.getID())){
                    rerender();
                }
            }
        }
    }
}
