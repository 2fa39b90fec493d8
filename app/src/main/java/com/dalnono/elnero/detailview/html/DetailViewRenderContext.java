/*
 * Links a Lobo HTML panel showing the details of one graph part to the rest of the application.
 * setSelectedPart stores that part, and later lookups read it: embedded object elements become
 * icon components made by HtmlObjectFactory, resolved against the part's graph. Clicks on special
 * URLs select an entity, notify the registered listeners and zoom to it. Mouse handlers switch the
 * cursor over links and pin icons, record collapsed sections, toggle pins and open the node
 * editor. Every lookup reads the stored part, so it has to be set before content with object
 * elements is rendered.
 */
package com.dalnono.elnero.detailview.html;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;
import com.dalnono.elnero.ui.graph.view2d.PinUtils;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lobobrowser.html.HtmlObject;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.domimpl.HTMLElementImpl;
import org.lobobrowser.html.domimpl.HTMLLinkElementImpl;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.NotImplementedException;
import org.w3c.dom.NodeList;
import org.w3c.dom.html2.HTMLElement;

/**
 * Renderer context that answers the panel's callbacks for navigation, embedded objects and mouse
 * events, using the part last passed to setSelectedPart.
 */
class DetailViewRenderContext extends SimpleHtmlRendererContext {
    /**
     * Values matched against an object element's classid attribute in getHtmlObject. The two
     * public pin-overlay ids are also read by HtmlObjectFactory to pick the icon size and kind.
     */
    private static final String HTML_CLASSID_ENTITY_IMAGE = "elnero.entity.image";
    public static final String HTML_CLASSID_ENTITY_PIN_OVERLAY_IMAGE = "elnero.entity.pin.overlay.image";
    public static final String HTML_CLASSID_ENTITY_COLLECTION_PIN_OVERLAY_IMAGE = "elnero.entity.collection.pin.overlay.image";
    
    private static final String HTML_CLASSID_LINK_IMAGE = "elnero.link.image";
    private static final String HTML_CLASSID_PHOTO_IMAGE = "elnero.photo.image";
    /**
     * Part whose details are displayed; while it is null, getHtmlObject yields nothing and click
     * handling does nothing.
     */
    private GraphPart _part;
    /**
     * Hover flags. Each one makes sure the hand cursor is set once on entering, and reset only
     * when it was set by the matching kind of element.
     */
    private boolean _overLink = false;
    private boolean _overPinIcon = false;
    /**
     * Copy-on-write list, so navigateToEntity iterates a snapshot and listeners may add or remove
     * themselves while being notified.
     */
    private final List<HtmlSelectListener> _selectListeners = new CopyOnWriteArrayList<HtmlSelectListener>();

    public DetailViewRenderContext(HtmlPanel comp, UserAgentContext ucontext) {
        super(comp, ucontext);
    }

    @Override
    public void navigate(URL url, String windowName) {
        // A null URL is passed to the superclass unchanged.
        if (url != null) {
            String strURL = url.toString();
            // In-app entity links carry the entity id after the prefix; for example
            // ".../navigateTo/abc" selects entity "abc". A bare prefix with nothing after it is
            // ignored.
            if (strURL.startsWith("http://localhost:1/elnero/navigateTo/")) {
                String entityID = strURL.substring("http://localhost:1/elnero/navigateTo/".length());
                if (entityID.length() > 0) {
                    navigateToEntity(entityID);
                }
            } else if (!FileUtilities.isRemoteFileURL(url)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        } else {
            super.navigate(url, windowName);
        }
    }

    @Override
    public HtmlObject getHtmlObject(HTMLElement elm) {
        // No part means there is no graph to resolve ids against, so the object element is left
        // empty.
        if (_part == null) {
            return null;
        }
        String classid = elm.getAttribute("classid");
        String data = elm.getAttribute("data");
        GraphPart part = null;
        // An object element without a data attribute refers to the selected part itself. Otherwise
        // data holds an id that is parsed within the selected part's graph.
        if(StringUtilities.isNullOrEmpty(data)) {
            part = getSelectedPart();
        }
        
        // A missing classid yields null. An unknown classid is reported through Exceptions and
        // also yields null.
        if (null != classid)
            switch (classid) {
                case HTML_CLASSID_ENTITY_IMAGE:
                    if (null == part) {
                        part = getGraphEntity(data);
                    }
                    if (null == part) {
                        Exceptions.printStackTrace(new IllegalArgumentException("Entity for data: " + data + " could not be found."));
                    }
                    // If the part is still null here, the factory returns null after the error has
                    // been printed.
                    return HtmlObjectFactory.createEntityImage((GraphEntity) part);
                case HTML_CLASSID_ENTITY_PIN_OVERLAY_IMAGE:
                case HTML_CLASSID_ENTITY_COLLECTION_PIN_OVERLAY_IMAGE:
                    if (null == part) {
                        part = getGraphEntity(data);
                    }
                    if (null == part) {
                        Exceptions.printStackTrace(new IllegalArgumentException("Entity for data: " + data + " could not be found."));
                    }
                    return HtmlObjectFactory.createEntityPinOverlayImage((GraphEntity) part, classid);
                case HTML_CLASSID_LINK_IMAGE:
                    if (null == part) {
                        part = getGraphLink(data);
                    }
                    if (null == part) {
                        Exceptions.printStackTrace(new IllegalArgumentException("Link for data: " + data + " could not be found."));
                    }
                    return HtmlObjectFactory.createLinkImage((GraphLink) part);
                case HTML_CLASSID_PHOTO_IMAGE:
                    // A photo may hang off an entity or a link, so the id is taken as an entity's
                    // when the graph holds that entity, and as a link's otherwise.
                    if (null == part && getGraphWrapper().containsEntity(EntityID.parse(data))) {
                        part = getGraphEntity(data);
                    }
                    if (null == part) {
                        part = getGraphLink(data);
                    }
                    // The attid attribute must be a decimal integer; a missing or non-numeric
                    // value makes parseInt throw NumberFormatException.
                    int attid = Integer.parseInt(elm.getAttribute("attid"));
                    if (null == part) {
                        Exceptions.printStackTrace(new IllegalArgumentException("Entity or link for data: " + data + " could not be found."));
                    }
                    return HtmlObjectFactory.createPhotoImage(attid, part);
                default:
                    Exceptions.printStackTrace(new NotImplementedException("classID: " + classid + " not implemented."));
                    break;
            }
        return null;
    }

    /**
     * Sets the part that later object lookups, navigation and clicks resolve against. Call it
     * before handing the panel HTML that contains object elements.
     */
    public void setSelectedPart(GraphPart part) {
        _part = part;
    }

    public GraphPart getSelectedPart() {
        return _part;
    }

    public void addHtmlSelectListener(HtmlSelectListener listener) {
        _selectListeners.add(listener);
    }

    public void removeHtmlSelectListener(HtmlSelectListener listener) {
        _selectListeners.remove(listener);
    }

    /**
     * Returns null while no part is selected.
     */
    private GraphWrapper getGraphWrapper() {
        if (_part != null) {
            return ElneroGraphManager.getWrapper(_part.getGraphID());
        }
        return null;
    }
    

    /**
     * Builds a new handle in the selected part's graph from the parsed id and does no lookup. It
     * dereferences _part, so the caller must ensure a part is set.
     */
    private GraphEntity getGraphEntity(String data) {
        EntityID id = EntityID.parse(data);
        return new GraphEntity(_part.getGraphID(), id);
    }
    
    private GraphLink getGraphLink(String id) {
        LinkID linkId = LinkID.parse(id);
        return new GraphLink(_part.getGraphID(), linkId);
    }

    /**
     * Order matters here: the graph selection is updated first, then listeners see the same
     * single-entity set, and only then does the view zoom. A GraphStoreException from zooming is
     * printed, and the selection still stands.
     */
    private void navigateToEntity(String entityID) {
        GraphEntity ge = getGraphEntity(entityID);
        GraphID graphID = ge.getGraphID();
        EntityID id = ge.getID();
        
        Set<EntityID> selected = Collections.singleton(id);
        GraphSelection.forGraph(graphID).setSelectedModelEntities(selected);
        for (HtmlSelectListener listener : _selectListeners) {
            listener.htmlEntitiesSelected(selected);
        }
        try {
            ZoomAndFlasher.instance().zoomAndFlash(graphID, id);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void onMouseOver(HTMLElement element, MouseEvent event) {
        super.onMouseOver(element, event);
        // Link hover is checked first. While the link flag is set, a pin image can still switch on
        // its own flag through the else branch.
        if (!_overLink && (element instanceof HTMLLinkElementImpl)) {
            _overLink = true;
            getHtmlPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (!_overPinIcon && (element instanceof HTMLElementImpl) && "entityPinOverlayImage".equals(((HTMLElementImpl) element).getId())) {
            _overPinIcon = true;
            getHtmlPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void onMouseOut(HTMLElement element, MouseEvent event) {
        super.onMouseOut(element, event);
        // The cursor is reset only by the same kind of element that set it, so leaving an
        // unrelated element keeps the hand cursor.
        if (_overLink && (element instanceof HTMLLinkElementImpl)) {
            getHtmlPanel().setCursor(Cursor.getDefaultCursor());
            _overLink = false;
        } else if (_overPinIcon && (element instanceof HTMLElementImpl) && "entityPinOverlayImage".equals(((HTMLElementImpl) element).getId())) {
            getHtmlPanel().setCursor(Cursor.getDefaultCursor());
            _overPinIcon = false;
        }
    }

    @Override
    public boolean onMouseClick(final HTMLElement elm, MouseEvent event) {
        // The superclass handles the click first, and its return value is kept unless a pin image
        // is clicked.
        boolean consumeEvent = super.onMouseClick(elm, event);
        boolean found = false;
        // Looks at direct children of the clicked element for an id listed in
        // HtmlDetailViewSettings.KEYS. The first match stores whether that section's current
        // display style is "none", which marks it as collapsed.
        for (String key : HtmlDetailViewSettings.KEYS) {
            HTMLElementImpl ele = findByID(elm.getChildNodes(), key);
            if(ele != null) {
                HtmlDetailViewSettings.setCollapsed(key, "none".equals( ele.getCurrentStyle().getPropertyValue("display")));
                found = true;
                break;
            }
        }
        if(!found) {
            if(elm != null && elm instanceof HTMLElementImpl) {
                if(_part != null) {
                    String id = ((HTMLElementImpl) elm).getId();
                    // The pin overlays act only for an entity part. Clicking one toggles the pin
                    // of the displayed entity, not of any id in the element.
                    if("entityPinOverlayImage".equals(id) || "entityCollectionPinOverlayImage".equals(id)) {
                        GraphID gid = _part.getGraphID();
                        if(_part instanceof GraphEntity) {
                            consumeEvent = false;
                            EntityID eid = (EntityID) _part.getID();
                            GraphWrapper gw = ElneroGraphManager.getWrapper(gid);
                            boolean isPinned = false;
                            // When the plain overlay is clicked on an already pinned entity, the
                            // wrapper's syncing flag is raised for the duration of pinClicked and
                            // lowered afterwards. The collection overlay never raises it.
                            if("entityPinOverlayImage".equals(id)) {
                                if(PinUtils.isPinned(gid, eid)) {
                                    isPinned = true;
                                    gw.setIsSyncing(true);
                                }
                            }
                            PinUtils.pinClicked(gw, gid, eid, false, null);
                            if(isPinned) {
                                gw.setIsSyncing(false);
                            }
                        }
                    }
                }
            }
        }
        return consumeEvent;
    }
    
    /**
     * Double-clicking inside the heading table, matched by the lowercased id "headinggroupid",
     * opens the node editor for the displayed entity or link. Pin overlay images and collection
     * entities are skipped. The method always returns false.
     */
    public boolean onDoubleClick(HTMLElement element, MouseEvent event) {
        if(element != null && element instanceof  HTMLElementImpl) {
            if(_part != null) {
                HTMLElementImpl eli = (HTMLElementImpl) element;
                if(!"entityPinOverlayImage".equals(eli.getId())) {
                    if(eli.getAncestorWithId("table", "headingGroupId".toLowerCase()) != null) {
                        GraphID gid = _part.getGraphID();
                        if(_part instanceof GraphEntity) {
                            EntityID eid = (EntityID) _part.getID();
                            GraphWrapper gw = ElneroGraphManager.getWrapper(gid);
                            if(!gw.isCollectionNode(eid)) {
                                NodeEditor.getDefault().edit(gid, eid);
                            }
                        } else if(_part instanceof GraphLink) {
                            NodeEditor.getDefault().edit(gid, (LinkID) _part.getID());
                        }
                    }
                } 
            }
        }
        return false;
    }

    /**
     * Scans only the direct children in the list and returns the first element whose id equals the
     * given one, or null.
     */
    private HTMLElementImpl findByID(NodeList nl, String id) {
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof HTMLElement) {
                HTMLElementImpl ele = (HTMLElementImpl) nl.item(i);
                if(id.equals(ele.getId())) {
                    return ele;
                }
            }
        }
        return null;
    }
}
