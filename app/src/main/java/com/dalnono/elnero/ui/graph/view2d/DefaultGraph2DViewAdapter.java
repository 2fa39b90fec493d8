/*
 * Sets up a 2D graph view and its search. createView builds the view with key bindings, a
 * per-graph find bar action, a legend background renderer, several hover and edit view modes and
 * look-and-feel styling. componentOpened and componentClosed add and remove the listeners that
 * keep that styling and the background current, and componentClosed also deregisters the find bar
 * action. One lazily created link highlighter is both a view mode and attached to whichever SA
 * graph is current. Searches run through GraphStoreSearchProvider: the graph store returns
 * candidate IDs, each candidate is checked again locally against the lowercased text (a leading
 * "!" keeps non-matches instead), and the result is selected and zoomed to.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.SearchOptions;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.find.SearchProvider;
import com.dalnono.elnero.ui.graph.find.ShowFindBarAction;
import com.dalnono.elnero.ui.graph.find.ShowFindBarActionSingleton;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jdesktop.swingx.color.ColorUtil;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;
import dalrarel.A.J.wA;

public class DefaultGraph2DViewAdapter extends Graph2DViewAdapter {
    /**
     * Created on first use by linkHighlighter(); the same instance is added to the view as a mode
     * and moved between graphs by onGraphChanged.
     */
    private LinkHighlighter _highlighter;
    private LegendBackgroundRenderer _backgroundRenderer;
    /**
     * Non-null only while the component is open with a view, so componentClosed removes exactly
     * the listener that componentOpened added.
     */
    private PropertyChangeListener _lookAndFeelListener;
    /**
     * Set by createEditMode and read by onGraphLoaded, which throws NullPointerException if the
     * edit mode was never created.
     */
    private CollectionNodeEditMode _collectionNodeEditMode;

    public DefaultGraph2DViewAdapter(GraphID graphID) {
        super(graphID);
    }

    /**
     * No relayout after graph updates by default; views that lay out new entities override this.
     */
    @Override
    public void onGraphUpdated(Set<Y> selectedNodes, boolean checkCentralNode) {
    }

    @Override
    public void onGraphLoaded() {
        super.onGraphLoaded();
        
        _collectionNodeEditMode.setGraphID(getGraphID());
    }

    @Override
    protected void onGraphChanged(SA oldGraph, SA newGraph) {
        // Disconnecting before connecting keeps the single shared highlighter from staying
        // attached to a graph that is no longer shown; a null on either side skips only that step.
        if(oldGraph != null)
            linkHighlighter().disconnect(oldGraph);

        if(newGraph != null)
            linkHighlighter().connect(newGraph);
    }
    
    @Override
    protected U createView() {
        U view = super.createView();
        GraphViewActions gva = new GraphViewActions(view);
        // The input map is derived from this action map, so the default key strokes resolve to
        // actions built for this view.
        ActionMap amap = gva.createActionMap();
        InputMap imap = gva.createDefaultInputMap(amap);

        ShowFindBarAction showFindBarAction = new ShowFindBarAction(this, new GraphStoreSearchProvider());
        // Registered under this graph's ID so the find bar can reach this adapter; componentClosed
        // deregisters it under the same ID.
        ShowFindBarActionSingleton.getInstance().register(getGraphID(), showFindBarAction);
        
        view.setActionMap(amap);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire while focus is on the view or
        // on any component inside it.
        view.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, imap);

        // Kept in a field so componentOpened and componentClosed can add and remove its listeners.
        _backgroundRenderer = createBackground(view);
        view.setBackgroundRenderer(_backgroundRenderer);
        
        // This is the same highlighter instance that onGraphChanged connects to each new graph.
        view.addViewMode(disableGrabFocus(linkHighlighter()));
        view.addViewMode(disableGrabFocus(new BookmarkHoverViewMode()));
        view.addViewMode(disableGrabFocus(new PinHoverViewMode()));
        view.addViewMode(disableGrabFocus(new NotesHoverViewMode()));
        view.addViewMode(disableGrabFocus(new EditNotesViewMode()));
        view.addViewMode(disableGrabFocus(new EmptyGraphClickViewMode()));
        view.setAntialiasedPainting(true);

        // Styles the view once here; componentOpened later runs updateLAF again on every UIManager
        // property change.
        updateLAF(view);
        
        return view;
    }
    
    /**
     * Copies the selection-box colors from the look-and-feel defaults into view client properties,
     * then resets the font and text color of the label on each visited Y whose realizer has
     * labels, using the NodeRealizerSettings defaults.
     */
    private void updateLAF(final U view){
        final UIDefaults laf = UIManager.getLookAndFeelDefaults();

        Color lineColor = laf.getColor("graph-selectionbox-line-color");
        Color fillColor = laf.getColor("graph-selectionbox-fill-color");
        // UIDefaults.getInt returns 0 when the key is missing or not an Integer, so a missing
        // alpha gives a fully transparent fill.
        int fillAlpha = laf.getInt("graph-selectionbox-fill-alpha");
        fillColor = ColorUtil.setAlpha(fillColor, fillAlpha);

        view.putClientProperty("selectionbox.linecolor", lineColor);
        view.putClientProperty("selectionbox.fillcolor", fillColor);
        
        SA graph2D = view.getGraph2D();
        // Before a graph is attached, only the selection-box properties are updated.
        if(graph2D != null){
            E nc = graph2D.¤();
            while(nc.ok()){
                Y node = nc.B();
                BA realizer = graph2D.f(node);
                // A null realizer, or one with no labels, is left untouched.
                if(realizer != null && realizer.labelCount() > 0){
                    gB label = realizer.getLabel();
                    NodeRealizerSettings settings = NodeRealizerSettings.getDefault();
                    label.setFont(settings.getValueLabelFont());
                    label.setTextColor(settings.getValueLabelColor());
                }

                // next() sits outside the if, so the loop also advances past skipped entries.
                nc.next();
            }
        }
    }

    @Override
    public void componentOpened() {
        super.componentOpened();
        
        final U view = this.getView();
        if(view != null){
            // The listener captures the view that exists at open time and restyles it on any
            // UIManager property change, not only on a look-and-feel switch.
            _lookAndFeelListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    DefaultGraph2DViewAdapter.this.updateLAF(view);
                }
            };
            UIManager.addPropertyChangeListener(_lookAndFeelListener);
        }

        // The renderer exists only if createView has run; its listeners stay attached only between
        // open and close.
        if(_backgroundRenderer != null)
            _backgroundRenderer.addListeners();
    }

    @Override
    public void componentClosed() {
        // Teardown mirrors componentOpened, and the superclass close runs last, after this
        // adapter's listeners and find bar registration are gone.
        if(_backgroundRenderer != null)
            _backgroundRenderer.removeListeners();

        if (_lookAndFeelListener != null) {
            UIManager.removePropertyChangeListener(_lookAndFeelListener);
            _lookAndFeelListener = null;
        }

        ShowFindBarActionSingleton.getInstance().deregister(getGraphID());

        super.componentClosed();
    }

    /**
     * synchronized so that two threads calling it first cannot create two highlighters; subclasses
     * supply the instance through createLinkHighlighter.
     */
    private synchronized LinkHighlighter linkHighlighter() {
        if(_highlighter == null)
            _highlighter = createLinkHighlighter();

        return _highlighter;
    }

    protected LinkHighlighter createLinkHighlighter() {
        return new LinkHighlighter();
    }

    @Override
    protected wA createEditMode() {
        // Wraps the superclass edit mode's node editing in a CollectionNodeEditMode and keeps a
        // reference so onGraphLoaded can pass it the graph ID.
        wA editMode = super.createEditMode();
        
        _collectionNodeEditMode = new CollectionNodeEditMode(editMode);
        editMode.setEditNodeMode(_collectionNodeEditMode);
        
        return editMode;
    }
    
    /**
     * Prints each action key with the class name of its action, then each key stroke with the
     * action key it maps to, on standard output.
     */
    private static void showActionMap(ActionMap actionMap, InputMap inputMap){
        System.out.println("---- Actions -----");
        for(Object o : actionMap.allKeys()){
            System.out.println(o+"->"+actionMap.get(o).getClass().getName());
        }
        System.out.println("---- Keys ------");
        for(KeyStroke k : inputMap.allKeys()){
            System.out.println(k+"->"+inputMap.get(k));
        }
        System.out.println("--------------");
    }

  
    /**
     * Overridable factory for the view background: mode 0, the legend in the south-east corner and
     * the image configured in GraphViewOptions.
     */
    protected LegendBackgroundRenderer createBackground(U view) {
        LegendBackgroundRenderer bgr = new LegendBackgroundRenderer(getGraphID(), view);
        bgr.setMode((byte) 0);
        bgr.setLegendPosition(LegendBackgroundRenderer.POSITION_SE);
        bgr.setImage(GraphViewOptions.getDefault().getBackground());
        return bgr;
    }

    /**
     * Runs the shared search flow: check that the graph is open, build SearchOptions, let the
     * abstract search return the matching IDs, report the count in the status bar, then select the
     * results and zoom to them.
     */
    private abstract class AbstractSearchProvider implements SearchProvider {
        abstract protected Set<? extends Guid> search(boolean findEntities, SearchOptions options);
        
        // True when the current search text starts with "!".
        protected boolean _negated;
        
        @Override
        public void search(String text, Map<String, Object> constraints) {
            GraphID graphID = getGraphID();
            boolean exists = false;
            try {
                // If the graph is not open, the search stops without a status message; if the
                // check itself throws, the trace is printed and the search goes on.
                exists = GraphStoreRegistry.getDefault().isExistingAndOpen(graphID);
                if(!exists)
                    return;
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            StatusDisplayer.getDefault().setStatusText("Searching...");

            SearchOptions options = toSearchOptions(text, constraints);
            // Set before the abstract search runs, because GraphStoreSearchProvider reads it while
            // filtering.
            _negated = text.startsWith("!");
            Object findEntitiesObj = constraints.get("findEntities");
            // Only an explicit Boolean.FALSE searches links; a missing key or any other value
            // searches entities.
            boolean findEntities = !Boolean.FALSE.equals(findEntitiesObj);
            
            Set<? extends Guid> found = search(findEntities, options);
            String msg;
            if(!found.isEmpty()) {
                msg = "Found " + found.size() + " entities/links";
            } else {
                msg = "No results were found";
            }
            StatusDisplayer.getDefault().setStatusText(msg);
            if(findEntities){
                Set<EntityID> entityIDs = (Set<EntityID>)found;
                
                GraphSelection.forGraph(graphID).setSelectedModelEntities(entityIDs);
                
                // zoomToResult defaults to true; a single hit is zoomed to and flashed, while zero
                // or several hits zoom to the current selection.
                boolean zoom = getBoolean(constraints, "zoomToResult", true);
                if(zoom){
                    if(found.size() == 1) {
                        try {
                            EntityID entityID = entityIDs.iterator().next();
                            ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                        } catch (GraphStoreException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        SystemAction.get(ZoomToSelectionAction.class).zoomToSelection();
                    }
                }
            }else{
                // Link searches always zoom to the selection; zoomToResult is not consulted.
                Set<LinkID> linkIDs = (Set<LinkID>)found;
                
                GraphSelection.forGraph(graphID).setSelectedModelLinks(linkIDs);
                
                SystemAction.get(ZoomToSelectionAction.class).zoomToSelection();
            }

            U view = getView();
            view.getGraph2D().ć();
        }
    }
    
    /**
     * Lowercases the whole text first, then strips a leading "!" into the negated flag; for
     * example "!Foo" gives text "foo" with negated true. Missing flags default to false and a
     * missing type to null.
     */
    public static SearchOptions toSearchOptions(String text, Map<String, Object> constraints) {
        text = text.toLowerCase();
        boolean negated = false;
        if(text.startsWith("!")){
            text = text.substring(1);
            negated = true;
        }
        String type = getType(constraints);
        boolean includeAllFields = getBoolean(constraints, "allProperties", false);
        boolean includeNotes = getBoolean(constraints, "notes", false);
        boolean includeDisplayInfo = getBoolean(constraints, "displayInfo", false);
        
        return new SearchOptions(text, negated, type, true, includeAllFields, includeNotes, includeDisplayInfo);
    }
    
    private static String getType(Map<String, Object> constraints) {
        String type = null;
        // The "type" value must be a ElneroEntitySpec or absent, otherwise this throws
        // ClassCastException. When it is absent the type is null.
        ElneroEntitySpec spec = (ElneroEntitySpec) constraints.get("type");
        if(spec != null){
            type = spec.getTypeName();
        }
        return type;
    }
    
    private static boolean getBoolean(Map<String, Object> constraints, String name, boolean defaultValue) {
        // An absent key returns the default; a present value that is not a Boolean throws
        // ClassCastException.
        Boolean value = (Boolean) constraints.get(name);
        return value == null ? defaultValue : value.booleanValue();
    }
    
    /**
     * Asks the graph store for candidates, then loads each candidate and keeps it only when the
     * local text check agrees with the negation flag.
     */
    private class GraphStoreSearchProvider extends AbstractSearchProvider {

        @Override
        protected Set<? extends Guid> search(boolean findEntities, SearchOptions options) {
            // Stays empty when the store lookup or read throws, so the caller then reports that no
            // results were found.
            Set<? extends Guid> found = Collections.emptySet();
            
            GraphID graphID = getGraphID();
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                found = (findEntities ? 
                        dataReader.searchEntities(options) : 
                        dataReader.searchLinks(options));
                if(!found.isEmpty()){
                    if(findEntities){
                        EntityRegistry registry = EntityRegistry.forGraphID(getGraphID());
                        Set<EntityID> entityIDs = (Set<EntityID>)found;
                        Set<EntityID> filteredEntityIDs = new HashSet<EntityID>();
                        
                        EntitiesDataQuery query = new EntitiesDataQuery();
                        query.setIDs(new HashSet<EntityID>(entityIDs));
                        dataReader.getEntities(query).forEach((id, elneroEntity) -> {
                            boolean foundContainsSearchText = containsSearchText(registry, options, elneroEntity);
                            // Keeps a part when its match result differs from _negated: with
                            // "foo", matching parts stay; with "!foo", only parts that do not
                            // contain "foo" stay.
                            if (foundContainsSearchText != _negated) {
                                filteredEntityIDs.add(id);
                            }
                        });
                        
                        
                        //TODO: Find a nicer way to dertermine if we have been filtered
                        if(entityIDs.size() != filteredEntityIDs.size()){
                            // The store's set is replaced only when the counts differ, so with
                            // equal counts the store's own set object is returned.
                            found = filteredEntityIDs;
                        }
                    }else{
                        LinkRegistry registry = LinkRegistry.forGraphID(getGraphID());
                        Set<LinkID> linkIDs = (Set<LinkID>)found;
                        Set<LinkID> filteredLinkIDs = new HashSet<LinkID>();
                        
                        LinksDataQuery query = new LinksDataQuery();
                        query.setIDs(new HashSet<LinkID>(linkIDs));
                        dataReader.getLinks(query).forEach((id, elneroLink) -> {
                            boolean foundContainsSearchText = containsSearchText(registry, options, elneroLink);
                            if (foundContainsSearchText != _negated) {
                                filteredLinkIDs.add(id);
                            }
                        });
                        
                        //TODO: Find a nicer way to dertermine if we have been filtered
                        if(linkIDs.size() != filteredLinkIDs.size()){
                            found = filteredLinkIDs;
                        }
                    }
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return found;
        }
        
        /**
         * Returns true at the first match, checking in order the display string, the other
         * properties, the display information values and the notes, each only when its
         * SearchOptions flag is set. Empty or null text matches everything, so a bare "!" search
         * drops every candidate the store returned.
         */
        private boolean containsSearchText(final SpecRegistry registry, final SearchOptions options, final ElneroPart part) {
            if(StringUtilities.isNullOrEmpty(options.getText()))
                return true;
            PropertyDescriptor displayValuePd = null;
            if(options.isSearchValue()){
                String dispExpr = InheritanceHelper.getDisplayValueExpression(registry, part);
                // Looked up so the property loop below skips the display-value property; when
                // value search is off this stays null and no property is skipped.
                displayValuePd = part.getProperties().get(dispExpr);
                String value = part.getDisplayString();
                if(match(options, value))
                    return true;
            }
            if(options.isSearchProperties()){
                PropertyDescriptorCollection descs = part.getProperties();
                if(descs != null){
                    for(PropertyDescriptor d : descs){
                        if(!d.equals(displayValuePd)){
                            Object value = part.getValue(d);
                            if(matches(options, value))
                                return true;
                        }
                    }
                }
            }
            if(options.isSearchDisplayInfo()){
                DisplayInformationCollection infos = part.getDisplayInformation();
                if(infos != null){
                    for(DisplayInformation info : infos){
                        String value = info.getValue();
                        if(match(options, value))
                            return true;
                    }
                }
            }
            if(options.isSearchNotes()){
                String notes = part.getNotes();
                if(match(options, notes))
                    return true;
            }
            return false;
        }
        /**
         * Handles property values that are not strings through toString; null never matches.
         */
        private boolean matches(final SearchOptions options, final Object value) {
            if(value == null)
                return false;
            // options.getText() was already lowercased by toSearchOptions, so the comparison
            // ignores case.
            return value.toString().toLowerCase().contains(options.getText());
        }
        private boolean match(final SearchOptions options, final String text) {
            return text != null && text.toLowerCase().contains(options.getText());
        }
    }
}
