/*
 * Holds one row of a binding test: the graph, a view entity ID, and the script result, which may
 * be an exception. Display data is not stored; getImage, getDisplayName and getTypeName each map
 * the view entity to its model entities through the default view and read the store on every call.
 * getResultText turns an exception into a short message and any other value into its string form.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntitySectionsQuery;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.treelist.lazy.LazyTreelistSettings;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import org.openide.util.Exceptions;

public class TestResult {
    private final GraphID _graphID;
    private final EntityID _entityID;
    private final Object _result;

    public TestResult(GraphID graphID, EntityID entityID, Object result) {
        _graphID = graphID;
        _entityID = entityID;
        _result = result;
    }

    public Icon getImage() {
        Icon icon = null;
        try {
            Set<EntityID> modelEntities = getModelEntities();
            int modelEntityCount = modelEntities.size();
            // Zero model entities takes the collection branch below.
            if (modelEntityCount == 1){
                // With exactly one model entity, the icon is the small icon of that entity's type,
                // as getTypeName reads it.
                icon = EntityImageFactory.forGraph(_graphID).getSmallTypeIcon(getTypeName());
            } else {
                // Otherwise a collected icon is drawn: its height comes from the configured icon
                // size, and its width comes from the settings for that entity count.
                LazyTreelistSettings settings = LazyTreelistSettings.getDefault();
                int[] iconSize = settings.getIconSize();
                int iconEntHeight = iconSize[1];
                int iconEntWidth = settings.getIconWidth(false, modelEntityCount);
                icon = GraphicsUtils.getCollectedIcon(iconEntWidth, iconEntHeight, modelEntityCount, false, false);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return icon;
    }

    public String getDisplayName() {
        // Stays "Collection" unless exactly one model entity is found and read without a store
        // failure.
        String displayName = "Collection";
        try {
            Set<EntityID> modelEntities = getModelEntities();
            if (modelEntities.size() == 1) {
                EntityID entityID = modelEntities.iterator().next();
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                EntityDataQuery entityDataQuery = new EntityDataQuery();
                // The query asks for no properties and, among sections, only the cached display
                // string.
                entityDataQuery.setAllProperties(false);
                entityDataQuery.setPropertyNames(Collections.EMPTY_SET);
                entityDataQuery.setAllSections(false);
                EntitySectionsQuery entitySectionsQuery = new EntitySectionsQuery();
                entitySectionsQuery.setQueryCachedDisplayStr(true);
                entityDataQuery.setSections(entitySectionsQuery);
                ElneroEntity entity = dataReader.getEntity(entityID, entityDataQuery);
                displayName = entity.getDisplayString();
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return displayName;
    }

    /**
     * Returns the type of the first model entity behind this view entity.
     * @return the entity's type, or null if it could not be read
     */
    public String getTypeName() {
        String typeName = null;
        try {
            Set<EntityID> modelEntities = getModelEntities();
            // With no model entity there is no type to read.
            if (modelEntities.isEmpty()) {
                return null;
            }
            EntityID entity = modelEntities.iterator().next();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            typeName = dataReader.getEntityType(entity);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return typeName;
    }
    
    public Object getResult(){
        return _result;
    }
    
    public String getResultText(){
        Object result = getResult();
        if(result instanceof Exception){
            Exception ex = (Exception) result;
            // A missing message falls back to toString, so the class-name prefix is still stripped
            // below.
            String msg = ex.getMessage();
            if (msg == null) {
                msg = ex.toString();
            }
            // The greedy ".*" removes everything up to the last marker on the first line. For
            // example, "Wrapped: EcmaError: ReferenceError: foo is not defined (<Unknown
            // source>#2) in <Unknown source>" loses its lead here. The second pattern finds no
            // "Exception:" and leaves it unchanged. The third pattern turns the source suffix into
            // a space, and trim leaves "ReferenceError: foo is not defined".
            msg = msg.replaceFirst("^.*EcmaError:", "");
            msg = msg.replaceFirst("^.*Exception:", "");
            msg = msg.replaceFirst("\\s*(\\.\\s*)?\\(<Unknown source>#\\d+\\) in <Unknown source>\\s*", 
                " ");
            result = msg.trim();
        }
        
        // Non-exception results, null included, go through String.valueOf, so null shows as
        // "null".
        return String.valueOf(result);
    }

    /**
     * Maps this row's view entity to its model entities; the callers above treat any count other
     * than one as a collection.
     */
    private Set<EntityID> getModelEntities() throws GraphStoreException {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(_graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        return mappings.getModelEntities(_entityID);
    }
}
