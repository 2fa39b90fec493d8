/*
 * Provides the HTML renderer context for the detail view. It turns in-application navigate links
 * into graph navigation, supplies embedded image objects for entity and link placeholders, shows a
 * hand cursor over links, and records collapsed-box state on clicks. The node set through
 * setSelectedNode is shared state. getHtmlObject falls back to it when an object has no data
 * attribute, and getGraph resolves the graph from it, so GUID lookups need a selected node first.
 * Navigating to an entity centers the graph on it, selects it in the topmost graph editor, and
 * re-renders the detail view for it.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.detailview.CenterOnNodeAction;
import com.dalnono.elnero.detailview.DetailViewTopComponent;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.util.Collections;

import org.lobobrowser.html.HtmlObject;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.domimpl.HTMLElementImpl;
import org.lobobrowser.html.domimpl.HTMLLinkElementImpl;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.openide.awt.HtmlBrowser;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NotImplementedException;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.w3c.dom.NodeList;
import org.w3c.dom.html2.HTMLElement;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

class DetailViewRenderContext extends SimpleHtmlRendererContext {
    /**
     * These are the classid values that getHtmlObject recognizes; any other classid is logged and
     * yields no object.
     */
    private static final String HTML_CLASSID_ENTITY_IMAGE = "elnero.entity.image";
    private static final String HTML_CLASSID_LINK_IMAGE = "elnero.link.image";
    /**
     * Set by setSelectedNode and read by getHtmlObject and getGraph; it is the source of the graph
     * used to resolve GUID text.
     */
    private Node _node;
    /**
     * Tracks whether the hand cursor is showing, so onMouseOver and onMouseOut change the cursor
     * once per entry and exit.
     */
    private boolean _overLink = false;

    public DetailViewRenderContext(HtmlPanel painter, UserAgentContext uaCtx) {
        super(painter, uaCtx);
    }
    
    @Override
    public void navigate(URL url, String tframe) {
        // A null URL is passed to the superclass unchanged.
        if(url != null){
            String uri = url.toString();
            String navCmd = "http://localhost:1/elnero/navigateTo/";
            if(uri.startsWith(navCmd)){
                String entityGuid = uri.substring(navCmd.length());
                if(entityGuid.length() > 0){
                    navigateToEntity(entityGuid);
                }
            }
            else{
                // Every other URL goes to the platform's URL displayer instead of being loaded
                // into this panel.
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        }
        else{
            super.navigate(url, tframe);
        }
    }
    
    @Override
    public HtmlObject getHtmlObject(HTMLElement element) {
        String classId = element.getAttribute("classid");
        String data = element.getAttribute("data");
        Node node = null;
        // An empty or missing data attribute means the object shows the selected node itself;
        // otherwise data is GUID text looked up in the selected node's graph.
        if(StringUtilities.isNullOrEmpty(data)){
            node = getSelectedNode();
        }
        
        if(HTML_CLASSID_ENTITY_IMAGE.equals(classId)){
            if(node == null){
                node = getEntityNode(data);
            }
            
            // A failed lookup is only logged, and the factory is still called with null.
            if(node == null){
                Exceptions.printStackTrace(new IllegalArgumentException("Entity for data: " + data + " could not be found."));
            }
            return HtmlObjectFactory.createEntityImage(node);
        }
        else if(HTML_CLASSID_LINK_IMAGE.equals(classId)){
            if(node == null){
                node = getLinkNode(data);
            }
            
            if(node == null){
                Exceptions.printStackTrace(new IllegalArgumentException("Link for data: " + data + " could not be found."));
            }
            return HtmlObjectFactory.createLinkImage(node);
        }
        else{
            // An unknown classid is logged and null is returned, so no embedded object is created.
            Exceptions.printStackTrace(new NotImplementedException("classID: " + classId + " not implemented."));
        }
        
        return null;
    }

    public void setSelectedNode(Node node) {
        _node = node;
    }

    public Node getSelectedNode() {
        return _node;
    }

    /**
     * Tries Y in the selected node's lookup first and returns its H() value; otherwise tries H and
     * returns its a() value; returns null when neither is present.
     */
    private D getGraph() {
        Y entity = _node.getLookup().lookup(Y.class);
        if(entity != null){
            return entity.H();
        }
        else{
            H link = _node.getLookup().lookup(H.class);
            if(link != null){
                return link.a();
            }
        }
        return null;
    }

    /**
     * Parses the GUID text, passes it through the wrapper's getEntity and then node to get a Y,
     * and asks the graph's GraphNodeManager for its Node; returns null when no graph is found.
     */
    private Node getEntityNode(String data) {
        D graph = getGraph();
        if(graph != null){
            GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(graph);
            Y entity = graphWrapper.node(graphWrapper.getEntity(Guid.parse(data)));
            GraphNodeManager nodeManager = GraphNodeManager.getInstance(graph);
            return nodeManager.getNode(entity);
        }
        return null;
    }

    /**
     * Same steps as getEntityNode, using getLink and edge to get an H.
     */
    private Node getLinkNode(String data) {
        D graph = getGraph();
        if(graph != null){
            GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(graph);
            H link = graphWrapper.edge(graphWrapper.getLink(Guid.parse(data)));
            GraphNodeManager nodeManager = GraphNodeManager.getInstance(graph);
            return nodeManager.getNode(link);
        }
        return null;
    }

    private void navigateToEntity(String entityGuid) {
        Node node = getEntityNode(entityGuid);
        // A GUID with no matching node is logged and nothing else happens.
        if(node == null){
            Exceptions.printStackTrace(new IllegalArgumentException("Could not find entity with GUID: " + entityGuid));
        }
        else{
            // The graph is centered first, then the node is selected in the topmost editor, then
            // the detail view renders it, so view, selection and details all point at one node.
            CenterOnNodeAction navAction = SystemAction.get(CenterOnNodeAction.class);
            navAction.performAction(node);
            ExplorerManager em = find(GraphEditorRegistry.getDefault().getTopmost());
            // Selection only happens when the topmost editor yields an ExplorerManager; a vetoed
            // selection is logged and rendering still goes ahead.
            if(em != null){
                try {
                    em.setSelectedNodes(new Node[]{node});
                } catch (PropertyVetoException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            DetailViewTopComponent.findInstance().render(Collections.singleton(node));
        }
    }
    
    /**
     * Prefers the ExplorerManager.Provider interface, else looks in the component's lookup;
     * returns null for a null component.
     */
    private static ExplorerManager find(TopComponent tc) {
        if(tc == null){
            return null;
        }
        
        if(tc instanceof ExplorerManager.Provider){
            return ((ExplorerManager.Provider)tc).getExplorerManager();
        }
        else{
            return tc.getLookup().lookup(ExplorerManager.class);
        }
    }
    
    @Override
    public void onMouseOver(HTMLElement elem, MouseEvent event) {
        super.onMouseOver(elem, event);
        // The flag keeps repeated mouse-over events from setting the cursor again while it is
        // already the hand cursor.
        if(!_overLink && elem instanceof HTMLLinkElementImpl){
            _overLink = true;
            HtmlPanel panel = getHtmlPanel();
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }
    
    @Override
    public void onMouseOut(HTMLElement elem, MouseEvent event) {
        super.onMouseOut(elem, event);
        // Only a link's mouse-out restores the default cursor and clears the flag, pairing with
        // onMouseOver.
        if(_overLink && elem instanceof HTMLLinkElementImpl){
            HtmlPanel panel = getHtmlPanel();
            panel.setCursor(Cursor.getDefaultCursor());
            _overLink = false;
            
        }
    }

    @Override
    public boolean onMouseClick(HTMLElement element, MouseEvent event) {
        // The superclass result is returned unchanged; the key scan below only records settings.
        boolean click = super.onMouseClick(element, event);

        // Finds a direct child of the clicked element whose id is a settings key and stores
        // whether its current display is none; only the first matching key is stored, and clicks
        // without such a child change nothing.
        for (String key : HtmlDetailViewSettings.KEYS) {
            HTMLElementImpl e = findByID(element.getChildNodes(), key);
            if (e != null) {
                boolean hidden = "none".equals(e.getCurrentStyle().getPropertyValue("display"));
                HtmlDetailViewSettings.setCollapsed(key, hidden);
                break;
            }
        }
        
        return click;
    }
    
    /**
     * Searches only the given list, not deeper descendants; non-element nodes such as text are
     * skipped, and null is returned when no element has the id.
     */
    private HTMLElementImpl findByID(NodeList nodes, String id){
        for (int i = 0; i < nodes.getLength(); i++) {
            if(nodes.item(i) instanceof HTMLElement){
                HTMLElementImpl element = (HTMLElementImpl) nodes.item(i);
                if(id.equals(element.getId())){
                    return element;
                }
            }
        }
        return null;
    }
}
