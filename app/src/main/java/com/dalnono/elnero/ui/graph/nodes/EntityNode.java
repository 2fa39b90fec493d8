/*
 * Wraps one model entity of a graph as a leaf NetBeans node. The constructor rejects null IDs and
 * view-only entities. It then publishes the graph ID, entity ID, a GraphEntity and two lazy
 * converters in the node's lookup. Display name, icon and property sheet read the entity through
 * the shared BulkQueryEntityCache and fall back to "<removed>", the default icon or an empty sheet
 * when it returns null. Copy, cut, destroy and popup actions are disabled, and EditNodeAction is
 * the preferred action.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.actions.EditNodeAction;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;
import java.beans.BeanInfo;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class EntityNode extends AbstractNode implements ImageCallback {
    /**
     * Queried on each getEntity call, so name, icon and sheet reflect what the cache holds at that
     * moment.
     */
    private final BulkQueryEntityCache _entityCache;
    private GraphID _graphID;
    private EntityID _entityID;
    private boolean includeAttachmentProperty = true;

    public EntityNode(GraphID graphID, EntityID entityID, BulkQueryEntityCache entityCache) {
        this(graphID, entityID, entityCache, new InstanceContent());
    }

    public EntityNode(GraphID graphID, EntityID entityID, BulkQueryEntityCache entityCache, boolean includeAttachmentProperty) {
        this(graphID, entityID, entityCache, new InstanceContent());
        
        // Set after delegation because this() must come first; getPropertySets reads the flag on
        // every call, so the later assignment still takes effect.
        this.includeAttachmentProperty = includeAttachmentProperty;

    }

    private EntityNode(GraphID graphID, EntityID entityID, BulkQueryEntityCache entityCache, InstanceContent content) {
        // The lookup is backed by content, so everything added to content below becomes visible
        // through the node's lookup.
        super(Children.LEAF, new AbstractLookup(content));
        _entityCache = entityCache;

        if (graphID == null) {
            throw new IllegalArgumentException("Graph ID may not be null");
        }
        if (entityID == null) {
            throw new IllegalArgumentException("Entity ID may not be null");
        }
        // If the view cannot be read, the exception is only printed and the node is still created
        // without the view-only check.
        try {
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            if(view.getModelViewMappings().isOnlyViewEntity(entityID)){
                throw new IllegalArgumentException("NetBeans nodes may only be created for model entities");
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        
        content.add(graphID);
        content.add(entityID);
        // InstanceContent.add with a converter lets the converter turn the key into an
        // ElneroEntity or spec lazily, when the lookup is queried.
        content.add(new NodeConverterKey(this), EntityNodeToElneroEntityConverter.instance());
        content.add(new NodeConverterKey(this), EntityNodeToEntitySpecConverter.instance());

        _graphID = graphID;
        _entityID = entityID;

        content.add(new GraphEntity(_graphID, _entityID));
        
    }
    
    public EntityID getEntityID(){
        return _entityID;
    }

    @Override
    public PropertySet[] getPropertySets() {
        PropertySet[] propertySets = super.getPropertySets();
        
        if(!includeAttachmentProperty){
            propertySets = filterAttachmentProperty(propertySets);
        }
        
        return propertySets;
    }
    
    /**
     * For each set, copies the properties into an array one slot shorter, skipping a ProxyProperty
     * whose delegate is a DisplayDescriptorProperty of type Attachments. A set is replaced by a
     * new Sheet.Set only when such a property was skipped. Example: [name, attachments, notes]
     * becomes [name, notes].
     */
    private PropertySet[] filterAttachmentProperty(PropertySet[] propertySets){
        
        for(int i=0;i< propertySets.length;i++){
            
            PropertySet ps = propertySets[i];
                    
            Property[] properties = ps.getProperties();
            
            // An empty set is skipped, which also avoids creating an array of length -1.
            if (properties.length == 0){
                continue;
            }
            Property[] temp = new Property[properties.length-1];
            int tempIndex=0;
            boolean changeVal=false;
            
            for (Property p : properties) {
                
                if(p instanceof ProxyProperty){
                    Object delegate  = ((ProxyProperty)p).getDelegate();
                    if(delegate instanceof DisplayDescriptorProperty){
                        DisplayDescriptorProperty ddp  = (DisplayDescriptorProperty)delegate;
                        if(Attachments.class != ddp.getDisplayDescriptor().getType()){
                            // This guard keeps the copy inside the shorter array when the set has
                            // no attachment property; in that case changeVal stays false and temp
                            // is discarded.
                            if(tempIndex+1 <=temp.length){
                                temp[tempIndex++] = p;
                            }
                        }else{
                            changeVal=true;
                        }
                    }else{
                        if(tempIndex+1 <=temp.length){
                            temp[tempIndex++] = p;
                        }
                    }
                }else{
                    if(tempIndex+1 <=temp.length){
                        temp[tempIndex++] = p;
                    }
                }
            }
            if(changeVal){
                Sheet.Set set  = new Sheet.Set();
                set.put(temp);
                propertySets[i] = set;
            }
        }
        return propertySets;
    }
    
    @Override
    public Image getIcon(int type) {
        ElneroEntity entity = getEntity();
        if (entity == null) {
            return super.getIcon(type);
        } else {
            // The node passes itself as the ImageCallback.
            return EntityImageFactory.forGraph(_graphID).getImage(entity, -1, EntityNode.this.getSize(type), this);
        }
    }

    private EntityRegistry getRegistry() {
        return EntityRegistry.forGraphID(_graphID);
    }

    /**
     * Returns 16 for the two 16x16 BeanInfo constants and 32 for any other type.
     */
    private int getSize(int type) {
        return type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16 ? 16 : 32;
    }

    @Override
    public String getDisplayName() {
        ElneroEntity entity = getEntity();
        if (entity == null) {
            return "<removed>";
        }
        return InheritanceHelper.getDisplayString(getRegistry(), entity);
    }

    /**
     * Returns null when the cache has no entity for this ID; callers check for that.
     */
    public ElneroEntity getEntity() {
        return _entityCache.getEntity(_entityID);
    }
    
    /**
     * Resolves the spec from the entity's stored type name in the graph's registry; returns null
     * after printing a store error.
     */
    public ElneroEntitySpec getEntitySpec() {
        ElneroEntitySpec spec = null;
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            String type = dataReader.getEntityType(_entityID);
            EntityRegistry registry = EntityRegistry.forGraphID(_graphID);
            spec = registry.get(type);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return spec;
    }

    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public boolean canCut() {
        return false;
    }

    @Override
    public boolean canDestroy() {
        return false;
    }

    /**
     * Called back by EntityImageFactory from getIcon; it does nothing, so an image delivered later
     * is not pushed to the node.
     */
    @Override
    public void imageReady(Image image) {
    }

    @Override
    public Action getPreferredAction() {
        return SystemAction.get(EditNodeAction.class);
    }

    /**
     * Returns an empty array for either context value, so the node adds no popup actions of its
     * own.
     */
    @Override
    public synchronized Action[] getActions(boolean context) {
        return new Action[]{};
    }

    /**
     * An empty Sheet is returned when the entity is gone from the cache.
     */
    @Override
    protected Sheet createSheet() {
        ElneroEntity entity = getEntity();
        if (entity != null) {
            ElneroEntitySpec spec = getEntitySpec();
            return EntityProperties.createSheet(_graphID, this, entity, spec);
        }
        return new Sheet();
    }
    
    @Override
    public String toString() {
        // Passes the cached entity directly, without the "<removed>" fallback used by
        // getDisplayName.
        return InheritanceHelper.getDisplayString(getRegistry(), getEntity());
    }
}
