/*
 * Shows a graph entity as a node on the 2D view. It holds the GraphEntity as its user data and
 * attaches at most one payload: an entity skeleton or a collection-node summary. Setting user data
 * hands the realizer to the graph's EntityPainter. inflate or inflateCollectionNode then attach a
 * payload, reinflate refreshes whichever one is present, and deflate drops both together with all
 * labels. Label updates set the pin, notes and bookmark labels by fixed index from the payload and
 * the hover state. Inflating, reinflating and label updates mark the size dirty, and size changes
 * take effect only through setSizeForce.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.ui.graph.HoverContext;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIDefaults;

import org.jdesktop.swingx.color.ColorUtil;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

import dalrarel.A.J.BA;
import dalrarel.A.J.HA;
import dalrarel.A.J.gB;

public class LightweightEntityRealizer extends HA {
    private static final Logger LOG = Logger.getLogger(LightweightEntityRealizer.class.getName());
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Shared by all instances; getConfig fills it on its first call and returns the same name
     * after that.
     */
    private static String _config = null;
    private GraphEntity _graphEntity;
    private ElneroEntity _entitySkeleton = null;
    private CollectionNodeRenderInfo _collectionNodeInfo = null;
    /**
     * Taken once per instance from PaintPruner and never changed afterwards.
     */
    private final int _paintHash = PaintPruner.generatePaintHash();
    /**
     * Starts true, and inflate, reinflate and updateLabels set it again; only a caller passing
     * false to setSizeDirty clears it.
     */
    private boolean _sizeDirty = true;
    /**
     * Gate checked by setSize; it is true only during a call to setSizeForce.
     */
    private boolean _sizeModificationAllowed = false;

    /**
     * Applies the shared configuration, then deflates, so a new realizer has no labels and no
     * payload.
     */
    public LightweightEntityRealizer() {
        setConfiguration(getConfig());
        deflate();
    }

    /**
     * The source's center is set again on this copy after the superclass constructor has run.
     */
    public LightweightEntityRealizer(BA nr) {
        super(nr);
        setCenter(nr.getCenterX(), nr.getCenterY());
    }
    

    public BA createCopy(BA nr) {
        return new LightweightEntityRealizer(nr);
    }

    /**
     * Only a GraphEntity or null is accepted. Passing the entity already held (compareObjects is a
     * null-safe equality test) returns early, so the painter does not run again. Null clears the
     * payload, the labels and the ports, while a new entity is handed to the entity painter of its
     * graph.
     */
    public void setUserData(Object o) {
        if(o != null && !(o instanceof GraphEntity)) {
            throw new IllegalArgumentException("User object must be a GraphEntity: " + o.getClass());
        }
        
        if(Utilities.compareObjects(o, _graphEntity)) {
            return;
        }
        
        _graphEntity = (GraphEntity) o;
        
        if(_graphEntity == null) {
            deflate();
            removeAllPorts();
        }
        else {
            EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphEntity.getGraphID());
            painter.update(this, true);
        }
    }
    
    /**
     * The flag is raised only around this one setSize call and lowered again right after it.
     */
    public void setSizeForce(double width, double height) {
        _sizeModificationAllowed = true;
        setSize(width, height);
        _sizeModificationAllowed = false;
    }
    
    /**
     * Any size change that does not come through setSizeForce is dropped silently, including calls
     * from the superclass.
     */
    @Override
    public void setSize(double width, double height) {
        if(_sizeModificationAllowed)
            super.setSize(width, height);
    }
    
    public Object getUserData() {
        return getGraphEntity();
    }
    
    public GraphEntity getGraphEntity() {
        return _graphEntity;
    }
    
    /**
     * True only when the graph's default view maps this entity as a view-only entity. The result
     * is false when there is no entity or no view, and also when the store throws, in which case
     * the error is printed.
     */
    public boolean isCollectionNode() {
        boolean isCollectionNode = false;
        try {
            GraphStoreView view = getGraphStoreView();
            if(view != null)
                isCollectionNode = view.getModelViewMappings().isOnlyViewEntity(_graphEntity.getID());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        return isCollectionNode;
    }
    
    private GraphStoreView getGraphStoreView() {
        return _graphEntity == null ? null : GraphStoreViewRegistry.getDefault().getDefaultView(_graphEntity.getGraphID());
    }

    public ElneroEntity getEntitySkeleton() {
        return _entitySkeleton;
    }

    public CollectionNodeRenderInfo getCollectionNodeInfo() {
        return _collectionNodeInfo;
    }
    
    /**
     * Inflated means one of the two payloads is set. inflate and inflateCollectionNode each refuse
     * to run if the other kind is already attached.
     */
    public boolean isInflated() {
        return _entitySkeleton != null || _collectionNodeInfo != null;
    }
    
    /**
     * May be called again with a new skeleton while already inflated as an entity. Passing null
     * leaves the realizer uninflated, but the size is still marked dirty.
     */
    public void inflate(ElneroEntity entitySkeleton) {
        LOG.log(Level.FINE, "{0} inflate", _graphEntity);
        if(_collectionNodeInfo != null)
            throw new IllegalStateException("Already inflated as collection node");
        
        _entitySkeleton = entitySkeleton;
        setSizeDirty(true);
    }
    
    /**
     * createCollectionNodeInfo returns null on a store error, so the realizer can still be
     * uninflated after this call.
     */
    public void inflateCollectionNode() {
        LOG.log(Level.FINE, "{0} inflate collection", _graphEntity);
        if(_entitySkeleton != null)
            throw new IllegalStateException("Already inflated as normal entity");
        
        _collectionNodeInfo = createCollectionNodeInfo();
        setSizeDirty(true);
    }
    
    public boolean isSizeDirty() {
        return _sizeDirty;
    }

    public void setSizeDirty(boolean dirty) {
        LOG.log(Level.FINE, "{0} size dirty={1}", new Object[]{_graphEntity, dirty});
        _sizeDirty = dirty;
    }

    /**
     * For an entity, the cached skeleton is removed from the graph's provider before it is
     * requested again, so the removed one is not handed back. For a collection node, the summary
     * is rebuilt. If the store throws, the labels are not updated and the size is not marked
     * dirty.
     */
    public void reinflate() {
        LOG.log(Level.FINE, "{0} reinflate", _graphEntity);
        if(!isInflated())
            throw new IllegalStateException("Must be inflated");
        
        try {
            if(_entitySkeleton != null) {
                EntityID entityID = _graphEntity.getID();
                EntitySkeletonProvider entitySkeletons = SkeletonProviders.entitiesForGraph(_graphEntity.getGraphID());
                entitySkeletons.removeEntitySkeleton(entityID);
                _entitySkeleton = entitySkeletons.getEntitySkeleton(entityID);
            }
            else {
                _collectionNodeInfo = createCollectionNodeInfo();
            }
            
            updateLabels();
            setSizeDirty(true);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Collects the model entities mapped to this view entity. It reads the type of whichever
     * entity the set's iterator yields first, and takes the collection component from
     * CollectionNodeComponents. For example, five mapped model entities give a count of 5 and the
     * type of that first entity. Returns null if the store throws.
     */
    private CollectionNodeRenderInfo createCollectionNodeInfo() {
        CollectionNodeRenderInfo info = null;
        
        try {
            EntityID viewEntityID = _graphEntity.getID();
            GraphStoreView view = getGraphStoreView();
            GraphModelViewMappings mappings =  view.getModelViewMappings();
            Set entities = mappings.getModelEntities(viewEntityID);
            EntityID firstModelEntity = (EntityID) entities.iterator().next();
            String type = view.getModel().getGraphDataStore().getDataStoreReader().getEntityType(firstModelEntity);
            CollectionNodeComponent component = CollectionNodeComponents.getComponent(_graphEntity);
            info = new CollectionNodeRenderInfo(entities.size(), component, type);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        return info;
    }
    
    /**
     * Does nothing when the node has no labels. The value label's text is refreshed only for
     * entities that are not collection nodes. Pin visibility is set only while inflated, and the
     * notes and bookmark labels only when an entity skeleton is present.
     */
    public void updateLabels() {
        int labelCount = labelCount();
        LOG.log(Level.FINE, "{0} updateLabels ({1})", new Object[]{_graphEntity, labelCount});
        if(labelCount > 0) {
            if(!isCollectionNode()) {
                EntityValueLabel label = (EntityValueLabel) getLabel();
                label.updateText();
            }
            
            boolean hovered = false;
            if(_entitySkeleton != null || _collectionNodeInfo != null) {
                // Hover state comes from the "graph" context: the node counts as hovered when the
                // hovered view part equals this entity.
                GraphPart graphPart = HoverContext.forContextID("graph").getHoverViewPart();
                hovered = _graphEntity.equals(graphPart);
                onPinUpdated(hovered);
            }

            if(_entitySkeleton != null) {
                onNotesUpdated(_entitySkeleton);
                onShowNotesUpdated(_entitySkeleton.isShowNotes());
                onBookmarkUpdated(_entitySkeleton.getBookmark(), hovered);
            }

            setSizeDirty(true);
        }
    }
    
    /**
     * Leaves the ports and the size-dirty flag as they are; only setUserData(null) also removes
     * ports.
     */
    public void deflate() {
        removeAllLabels();
        _entitySkeleton = null;
        _collectionNodeInfo = null;
    }

    
    public int getPaintHash() {
        return _paintHash;
    }
    
    /**
     * The label at index 2 gets the overlay colour when notes exist. With no notes it gets the
     * empty colour, with an alpha parsed from a look-and-feel string by Integer.decode. This
     * method can make the label visible but never hides it. The label at index 4 is cast to
     * NotesLabel and reads its text from the skeleton.
     */
    private void onNotesUpdated(ElneroEntity entitySkeleton) {
        gB notesLabel = getLabel(2);
        if (notesLabel != null) {
            String notes = entitySkeleton.getNotes();
            
            Color color = LAF.getColor("note-overlay-color");
            if (StringUtilities.isNullOrEmpty(notes)) {
                color = ColorUtil.setAlpha(LAF.getColor("note-overlay-empty-color"), Integer.decode((String)LAF.get("note-overlay-empty-aplha")));
            } else {
                notesLabel.setVisible(true);
            }
            
            notesLabel.setBackgroundColor(color);
        }
        
        NotesLabel notesEditLabel = (NotesLabel)getLabel(4);
        if (notesEditLabel != null) {
            notesEditLabel.updateText(entitySkeleton);
        }
    }
    
    private void onShowNotesUpdated(boolean show) {
        gB notesEditLabel = getLabel(4);
        if (notesEditLabel != null) {
            notesEditLabel.setVisible(show);
        }
    }

    /**
     * The bookmark label shows when the bookmark is zero or more, or while the node is hovered;
     * for example, a bookmark of -1 that is not hovered hides it. Label 4 receives the bookmark,
     * but its visibility is left to onShowNotesUpdated.
     */
    private void onBookmarkUpdated(int bookmark, boolean hovered) {
        gB bookmarkLabel = getLabel(3);
        if (bookmarkLabel != null) {
            NodeLabelUtils.setBookmark(bookmarkLabel, bookmark);
            bookmarkLabel.setVisible(bookmark >= 0 || hovered);
        }
        
        gB notesEditLabel = getLabel(4);
        if (notesEditLabel != null) {
            NodeLabelUtils.setBookmark(notesEditLabel, bookmark);
        }
    }

    /**
     * For collection nodes the pin label shows only on hover; for other nodes it shows when the
     * entity is pinned or hovered. With no entity it is hidden.
     */
    private void onPinUpdated(boolean hovered) {
        gB pinLabel = getLabel(1);
        if(pinLabel != null) {
            boolean visible = false;
            if(_graphEntity != null) {
                if(isCollectionNode()) {
                    visible = hovered;
                }
                else {
                    boolean pinned = PinUtils.isPinned(_graphEntity.getGraphID(), _graphEntity.getID());
                    visible = pinned || hovered;
                }
            }
            pinLabel.setVisible(visible);
        }
    }
    
    /**
     * Synchronized and static, so the configuration is registered at most once. The first call
     * takes the factory's implementation map, puts an EntityNodeHotSpotPainter under the HA._S
     * key, and registers the map under the configuration name.
     */
    synchronized private static String getConfig() {
        if (_config == null) {
            _config = "LightweightEntityRealizer"; // NOI18N
            HA._P factory = HA.getFactory();
            Map implementationsMap = factory.A();

            EntityNodeHotSpotPainter hsp = new EntityNodeHotSpotPainter();
            implementationsMap.put(HA._S.class, hsp);

            factory.A(_config, implementationsMap);
        }

        return _config;
    }
    
    /**
     * Removes labels from the highest index down, so each removal does not shift the indices still
     * to be visited.
     */
    public void removeAllLabels() {
        for (int i = labelCount() - 1; i >= 0; --i) {
            removeLabel(i);
        }
    }
    
    /**
     * Counts down for the same reason as removeAllLabels.
     */
    private void removeAllPorts() {
        for(int i = portCount() - 1; i >= 0; i--) {
            removePort(i);
        }
    }
}
