/*
 * Window that shows details for nodes taken either from the global selection or from the graph
 * hover context. It switches among three CardLayout cards: empty, a list outline for several
 * nodes, and an HTML view for one. Opening the window attaches listeners to both lookup results.
 * Each listener prefers its own source and falls back to the other when that source is empty,
 * points the child factory at the chosen result, refreshes the explorer tree of proxy nodes and
 * re-renders. While this window is itself active, both listeners ignore events.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.detailview.html.HtmlDetailView;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphHoverContext;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.SelectionProvider;

import java.awt.CardLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.text.DefaultEditorKit;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which shows details of the selected or hovered nodes.
 */
public final class DetailViewTopComponent extends TopComponent implements ExplorerManager.Provider, SelectionProvider {

    /**
     * Created lazily by getDefault; readProperties also returns it, so the window system restores
     * this same instance.
     */
    private static DetailViewTopComponent instance;
    /**
     * path to the icon used by the component and its open action
     */
    static final String ICON_PATH = "com/dalnono/elnero/detailview/DetailView16.png";
    /**
     * Window-system ID; findInstance looks the component up under it, and preferredID returns it.
     */
    private static final String PREFERRED_ID = "DetailViewTopComponent";
    /**
     * Card names: each is passed to add() in the constructor and to CardLayout.show in render, so
     * the two uses must match.
     */
    private static final String SINGLE_NODE_VIEW = "SingleNodeView";
    private static final String MULTI_NODE_VIEW = "MultiNodeView";
    private static final String EMPTY_NODE_VIEW = "EmptyNodeView";
    private HtmlDetailView _htmlView;
    private ListDetailView _listView;
    private Lookup.Result _selectionResult;
    private Lookup.Result _hoverResult;
    private final ExplorerManager _explorer;
    private AbstractNode _rootNode;
    private LookupResultChildFactory _childFactory;
    /**
     * True while this window has focus; both listeners skip their updates then.
     */
    private boolean _activated;
    /**
     * Second half of the component lookup: render puts the single shown node here, or empties it
     * when several nodes are shown.
     */
    private InstanceContent _lookupContent;
    private LookupListener _hoverListener;
    private LookupListener _selectionListener;

    public DetailViewTopComponent() {
        _htmlView = new HtmlDetailView();
        _listView = new ListDetailView();
        _selectionResult = null;
        _hoverResult = null;
        _explorer = new ExplorerManager();
        _activated = false;

        initComponents();
        setName(NbBundle.getMessage(DetailViewTopComponent.class, "CTL_DetailViewTopComponent"));
        setToolTipText(NbBundle.getMessage(DetailViewTopComponent.class, "HINT_DetailViewTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));

        // Cards must be added after initComponents installs the CardLayout; the first card added,
        // the empty view, is the one shown at first.
        add(new EmptyDetailView(), EMPTY_NODE_VIEW);
        add(_listView, MULTI_NODE_VIEW);
        add(_htmlView, SINGLE_NODE_VIEW);

        // Clipboard and delete keys act on the explorer manager's selection; the same action map
        // is passed into the lookup below.
        ActionMap map = getActionMap();
        map.put(DefaultEditorKit.copyAction, ExplorerUtils.actionCopy(_explorer));
        map.put(DefaultEditorKit.cutAction, ExplorerUtils.actionCut(_explorer));
        map.put(DefaultEditorKit.pasteAction, ExplorerUtils.actionPaste(_explorer));
        map.put("delete", ExplorerUtils.actionDelete(_explorer, true));

        _lookupContent = new InstanceContent();
        // Joining both lookups lets other code see this window's explorer selection together with
        // the node that render placed in the content.
        associateLookup(new ProxyLookup(new Lookup[]{
                    ExplorerUtils.createLookup(_explorer, map),
                    new AbstractLookup(_lookupContent)
                }));

        _childFactory = new LookupResultChildFactory();
        // Children are computed asynchronously (the true flag) from the factory's current result;
        // until componentOpened sets one, createKeys adds nothing.
        _rootNode = new AbstractNode(Children.create(_childFactory, true));
        _explorer.setRootContext(_rootNode);
        
        // Created once and kept in fields so that componentClosed detaches the same instances that
        // componentOpened attached.
        _selectionListener = new SelectionLookupListener();
        _hoverListener = new HoverLookupListener();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        setLayout(new CardLayout());
    }

    

    /**
     * Gets the default instance, creating it on first use.
     */
    public synchronized static DetailViewTopComponent getDefault() {
        if (instance == null) {
            instance = new DetailViewTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the DetailViewTopComponent instance from the window system,
     * falling back to {@link #getDefault}.
     */
    public synchronized static DetailViewTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(DetailViewTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        // Any other component type registered under the ID is ignored in favour of the singleton.
        if (win instanceof DetailViewTopComponent) {
            return (DetailViewTopComponent) win;
        }
        Logger.getLogger(DetailViewTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Window state is saved even when the window is closed; restoring goes through
        // readProperties.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _explorer;
    }

    @Override
    protected void componentActivated() {
        _activated = true;
        // Enables the copy, cut, paste and delete actions from the action map only while this
        // window is focused.
        ExplorerUtils.activateActions(_explorer, true);
    }

    @Override
    protected void componentDeactivated() {
        _activated = false;
        ExplorerUtils.activateActions(_explorer, false);
    }

    @Override
    public void componentOpened() {
        // Both contexts are queried for Node instances only, so listener results hold nothing but
        // nodes.
        Lookup.Template<Node> t = new Lookup.Template<Node>(Node.class);

        // The global context follows the activated window, including this one; the _activated
        // check in the listeners keeps the window from re-rendering its own selection.
        _selectionResult = Utilities.actionsGlobalContext().lookup(t);
        _selectionResult.addLookupListener(_selectionListener);

        _hoverResult = GraphHoverContext.hoverContext().lookup(t);
        _hoverResult.addLookupListener(_hoverListener);
        
        // The tree starts from the global selection; the listeners may later switch it to the
        // hover result.
        _childFactory.setResult(_selectionResult);
    }

    @Override
    public void componentClosed() {
        // Requires componentOpened to have run first; both results are nulled so that reopening
        // creates fresh subscriptions.
        _selectionResult.removeLookupListener(_selectionListener);
        _selectionResult = null;
        
        _hoverResult.removeLookupListener(_hoverListener);
        _hoverResult = null;
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    Object readProperties(java.util.Properties p) {
        // Returns the singleton rather than this object, so restored state always maps onto the
        // one shared instance.
        DetailViewTopComponent singleton = DetailViewTopComponent.getDefault();
        singleton.readPropertiesImpl(p);
        return singleton;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Shows the empty card for no items, the list card for several, and the HTML card for exactly
     * one. The list columns follow the first item: entity columns if it has a ElneroEntity, link
     * columns otherwise.
     */
    public void render(Collection selected) {
        CardLayout cl = (CardLayout) getLayout();

        // Example: three link nodes empty the lookup content; the first has no ElneroEntity, so
        // link columns are chosen and the list card is shown.
        if (selected.size() == 0) {
            cl.show(this, EMPTY_NODE_VIEW);
        }
        else if (selected.size() > 1) {
            // Clears any node left from an earlier single-node render so the window lookup no
            // longer offers it.
            _lookupContent.set(Collections.emptyList(), null);
            Object sel = getFirst(selected);
            // If the first item is not a Node, the list keeps its previous view type.
            if(sel instanceof Node){
                ElneroEntity me = (ElneroEntity) ((Node) sel).getLookup().lookup(ElneroEntity.class);
                if(me != null){
                    _listView.setViewType(ListDetailView.VIEW_TYPE_ENTITIES);
                }
                else{
                    _listView.setViewType(ListDetailView.VIEW_TYPE_LINKS);
                }
            }
            cl.show(this, MULTI_NODE_VIEW);
        }
        else {
            Node selNode = (Node) getFirst(selected);
            // Exactly one item: it is placed in the lookup content and, when not null, handed to
            // the HTML view.
            _lookupContent.set(Collections.singleton(selNode), null);
            if (selNode != null) {
                _htmlView.setSelectedNode(selNode);
            }
            cl.show(this, SINGLE_NODE_VIEW);
        }
        
    }

    private Collection createLookupContent(Node selNode) {
        TopComponent top = GraphEditorRegistry.getDefault().getTopmost();
        if (top == null) {
            return Collections.singleton(selNode);
        }

        GraphCookie gc = (GraphCookie) top.getLookup().lookup(GraphCookie.class);
        GraphViewCookie gvc = (GraphViewCookie) top.getLookup().lookup(GraphViewCookie.class);

        if (selNode == null) {
            return Arrays.asList(new Node.Cookie[]{
                        gc,
                        gvc
                    });
        }
        else {
            return Arrays.asList(new Object[]{
                        gc,
                        gvc,
                        selNode
                    });
        }
    }

    /**
     * Returns the first element in iteration order, or null for a null or empty collection.
     */
    private static Object getFirst(Collection sel) {
        if (sel != null) {
            Iterator iterator = sel.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }
    
    private class SelectionLookupListener implements LookupListener {

        /**
         * Reentrancy guard: if rendering or the factory refresh causes another change event during
         * handling, the nested call returns at once.
         */
        private boolean changing = false;

        @Override
        public void resultChanged(LookupEvent ev) {
            if (!changing) {
                changing = true;
                if (!_activated) {
                    Collection selected = _selectionResult.allInstances();
                    Lookup.Result res = _selectionResult;
                    // Hover nodes stand in when nothing is selected; the factory is pointed at the
                    // same result that gets rendered, so the tree and the cards stay consistent.
                    if(selected.isEmpty()){
                        selected = _hoverResult.allInstances();
                        res = _hoverResult;
                    }
                    _childFactory.setResult(res);
                    // The factory is not registered on either result itself, so it is refreshed by
                    // forwarding the event after its source is switched.
                    _childFactory.resultChanged(ev);
                    render(selected);
                }
                changing = false;
            }
        }
    }
    
    private class HoverLookupListener implements LookupListener {

        private boolean changing = false;

        @Override
        public void resultChanged(LookupEvent ev) {
            if (!changing) {
                changing = true;
                if (!_activated) {
                    Collection selected = _hoverResult.allInstances();
                    Lookup.Result res = _hoverResult;
                    // Mirror of the selection listener: hover takes precedence here, and the
                    // selection is the fallback once nothing is hovered.
                    if(selected.isEmpty()){
                        selected = _selectionResult.allInstances();
                        res = _selectionResult;
                    }
                    _childFactory.setResult(res);
                    _childFactory.resultChanged(ev);
                    render(selected);
                }
                changing = false;
            }
        }
    }
}
