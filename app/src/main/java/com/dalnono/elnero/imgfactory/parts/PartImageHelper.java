/*
 * Supplies icons and images for the entities and links of a graph's default view. An element that
 * exists in the model is drawn from its own data: entities through the graph's EntityImageFactory,
 * and links through their type's spec and LinkImageFactory. An element that exists only in the
 * view has no model data of its own. Such an entity uses the type of its first mapped model
 * entity, and such a link uses the collection-link image.
 */
package com.dalnono.elnero.imgfactory.parts;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class PartImageHelper
{
    /**
     * Base path without extension; getCollectionLinkImage appends a size suffix and ".png".
     */
    private static final String COLLECTION_LINK_RESOURCE = "com/dalnono/elnero/entity/api/collection_link";
    
    public static Icon getIcon(GraphID graphID, EntityID entityID, int size, ImageCallback cb) throws GraphStoreException
    {
        return getIcon(graphID, entityID, size, cb, false);
    }

    /**
     * The -1 size is unused here, because the fixed-size branch of getIcon picks its own limits.
     */
    public static Icon getLargeIcon(GraphID graphID, EntityID entityID, ImageCallback cb) throws GraphStoreException
    {
        return getIcon(graphID, entityID, -1, cb, true);
    }

    /**
     * With staticSize, a model entity is fitted within a MASSIVE square via getImageMax, and a
     * view-only entity is requested at LARGE size. Otherwise the given size is used for both width
     * and height.
     */
    private static Icon getIcon(GraphID graphID, EntityID entityID, int size, ImageCallback cb, boolean staticSize) throws GraphStoreException
    {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        EntityImageFactory imageFactory = EntityImageFactory.forGraph(graphID);
        
        Image image;
        if(!mappings.isOnlyViewEntity(entityID))
        {
            ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
            int massive = IconSize.MASSIVE.getSize();
            image = staticSize ? imageFactory.getImageMax(entity, massive, massive, cb) : imageFactory.getImage(entity, size, size, cb);
        }
        else
        {
            // The view-only entity must map to at least one model entity, or next() throws
            // NoSuchElementException. When there are several, only the first decides the type.
            EntityID firstModelEntity = mappings.getModelEntities(entityID).iterator().next();
            String type = view.getModel().getGraphDataStore().getDataStoreReader().getEntityType(firstModelEntity);
            int large = IconSize.LARGE.getSize();
            image = staticSize ? imageFactory.getTypeImage(type, large, large, cb) : imageFactory.getTypeImage(type, size, size, cb);
        }
        
        return ImageUtils.toIcon(image);
    }

    public static Icon getIcon(GraphID graphID, LinkID linkID, int size) throws GraphStoreException
    {
        return new ImageIcon(getImage(graphID, linkID, size));
    }

    public static Image getImage(GraphID graphID, LinkID linkID, int size) throws GraphStoreException
    {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        
        Image image;
        // The spec is looked up by the link's type name in the graph's link registry.
        if(!mappings.isOnlyViewLink(linkID))
        {
            ElneroLink modelLink = GraphStoreHelper.getLink(graphID, linkID);
            LinkRegistry registry = LinkRegistry.forGraphID(graphID);
            ElneroLinkSpec spec = registry.get(modelLink.getTypeName());

            image = LinkImageFactory.getImage(spec, size);
        }
        else
        {
            image = getCollectionLinkImage(size);
        }
        return image;
    }
    
    /**
     * Picks a suffix from the requested size: above 48 gets MASSIVE, above 32 LARGE, above 24
     * MEDIUM, and above 16 SMALL, each appended as that IconSize's number. A size of 16 or less
     * gets no suffix. For size 30, the MEDIUM branch runs.
     */
    public static Image getCollectionLinkImage(int size)
    {
        String iconResource = COLLECTION_LINK_RESOURCE;
        if(size > 48)
        {
            iconResource += IconSize.MASSIVE.getSize();
        }
        else if (size > 32)
        {
            iconResource += IconSize.LARGE.getSize();
        }
        else if (size > 24)
        {
            iconResource += IconSize.MEDIUM.getSize();
        }
        else if (size > 16)
        {
            iconResource += IconSize.SMALL.getSize();
        }
        iconResource+=".png";
        return ImageUtilities.loadImage(iconResource);
    }
}
