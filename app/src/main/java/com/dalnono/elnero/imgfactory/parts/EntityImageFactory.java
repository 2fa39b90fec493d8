/*
 * Resolves images and icons for graph entities and their types. The abstract base offers sized
 * lookups, with convenience overloads that pass -1 for width and height or the tiny icon size. It
 * also provides a process-wide instance found through Lookup and a per-graph instance kept in the
 * graph's user data. Registry, the per-graph kind, takes an entity's image key from the entity
 * registry's inheritance data and asks the shared ImageFactory for that key. It falls back to the
 * icon declared by the type's spec, then to a default icon that Abstract loads once per IconSize
 * and keeps in a map.
 */
package com.dalnono.elnero.imgfactory.parts;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

public abstract class EntityImageFactory
{
    /**
     * Filled on the first getDefault call and reused afterwards; it is read and written under the
     * class lock because getDefault is static synchronized.
     */
    private static EntityImageFactory _default;
    private static final int ICON_SIZE_TINY_16 = IconSize.TINY.getSize();

    /**
     * Throws IllegalStateException when Lookup holds no implementation. The field then stays null,
     * so the lookup runs again on the next call.
     */
    public synchronized static EntityImageFactory getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(EntityImageFactory.class);
            if(_default == null)
            {
                throw new IllegalStateException("Entity Image Factory not found.");
            }
        }
        return _default;
    }
    /**
     * The factory is stored in the graph's user data under this class's fully qualified name, so
     * repeated calls for one graph return the same instance. The class lock keeps two threads from
     * each creating one. Whatever is already stored under that key is cast to EntityImageFactory.
     */
    public synchronized static EntityImageFactory forGraph(GraphID graphID)
    {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntityImageFactory.class.getName();
        final Object entityRegistry = gud.get(key);
        EntityImageFactory factory;
        if(entityRegistry == null) {
            factory = new EntityImageFactory.Registry(graphID);
            gud.put(key, factory);
        } else
            factory = (EntityImageFactory) entityRegistry;

        return factory;
    }

    public abstract Image getImage(ElneroEntity obj, int width, int height, ImageCallback cb);
    public abstract Image getImage(String typeName, Object imgKey, int width, int height, ImageCallback cb);
    public Image getImage(ElneroEntity obj, ImageCallback cb){
        return getImage(obj, -1, -1, cb);
    }
    /**
     * Returns null rather than an empty icon when no image is found.
     */
    public ImageIcon getIcon(ElneroEntity obj, int width, int height){
        Image image = getImage(obj, width, height, null);
        return image == null ? null : new ImageIcon(image);
    }
    public abstract Image getImageMax(ElneroEntity obj, int maxWidth, int maxHeight, ImageCallback cb);
    public ImageIcon getIcon(ElneroEntity obj){
        return getIcon(obj, -1, -1);
    }
    public ImageIcon getTypeIcon(String type){
        return getTypeIcon(type, -1, -1);
    }
    public ImageIcon getSmallTypeIcon(String type){
        return getTypeIcon(type, ICON_SIZE_TINY_16, ICON_SIZE_TINY_16);
    }
    public abstract boolean hasImage(ElneroEntity obj);
    public ImageIcon getTypeIcon(String type, int width, int height)
    {
        Image image = getTypeImage(type, width, height, null);
        return image == null ? null : new ImageIcon(image);
    }
    public abstract Image getTypeImage(String type, int width, int height, ImageCallback cb);
    public Image getTypeImage(String type, ImageCallback cb){
        return getTypeImage(type, -1, -1, cb);
    }
    public Image getSmallTypeImage(String type, ImageCallback cb){
        return getTypeImage(type, ICON_SIZE_TINY_16, ICON_SIZE_TINY_16, cb);
    }
    
    public abstract Image getDefaultSmallImage();
    public abstract Image getDefaultLargeImage();
    public abstract Icon getDefaultSmallIcon();
    public abstract Icon getDefaultLargeIcon();
    
    public static class Registry extends EntityImageFactory.Abstract
    {
        private GraphID _graphID;
        private EntityRegistry _registry;

        public Registry()
        {
            init(null);
        }
        
        public Registry(GraphID graphID)
        {
            init(graphID);
        }
        
        public Registry(GraphID graphID, String defaultResource)
        {
            super(defaultResource);
            init(graphID);
        }
        
        private void init(GraphID graphID)
        {
            _graphID = graphID;
            // A null graph selects the process-wide entity registry; _graphID stays null and is
            // passed to ImageFactory as null.
            _registry = _graphID != null ? EntityRegistry.forGraphID(graphID) : EntityRegistry.getDefault();
        }

        @Override
        public Image getImage(ElneroEntity entity, int width, int height, ImageCallback callback)
        {
            Object imageKey = getImageKey(entity);
            return getImage(entity.getTypeName(), imageKey, width, height, callback);
        }

        /**
         * With no image key the type image is used directly. With a key, ImageFactory is asked
         * first, and the type image is used when it returns null.
         */
        @Override
        public Image getImage(String entityType, Object imageKey, int width, int height, ImageCallback callback)
        {
            Image image;
            if (imageKey == null)
            {
                image = getTypeImage(entityType, width, height, callback);
            }
            else
            {
                image = getImageFromFactory(imageKey, width, height, callback);
                if (image == null)
                {
                    image = getTypeImage(entityType, width, height, callback);
                }
            }
            return image;
        }

        /**
         * A null callback is replaced by a no-op, so ImageFactory always receives one.
         */
        private Image getImageFromFactory(Object key, int width, int height, ImageCallback callback)
        {
            if (callback == null)
            {
                callback = this::doNothing;
            }
            return ImageFactory.getDefault().getImage(_graphID, key, width, height, callback);
        }

        /**
         * The callback is not passed on, so this result is final. It is the spec's icon for the
         * type, or the default icon chosen by height when the type is unknown or its spec yields
         * no image.
         */
        @Override
        public Image getTypeImage(String type, int width, int height, ImageCallback callback)
        {
            Image image = null;
            ElneroEntitySpec spec = _registry.get(type);
            if (spec != null)
            {
                image = getSpecImage(spec, width, height);
            }
            if (image == null)
            {
                image = defaultImageIcon(height).getImage();
            }
            return image;
        }

        /**
         * A resource name on the spec wins over the icon object stored on the spec. That resource
         * is loaded through ImageFactory for this graph with no callback, at the requested width
         * and height.
         */
        public Image getSpecImage(ElneroEntitySpec spec, int width, int height)
        {
            // Heights from 0 to 20 use the small icon, everything else the large one
            if (height < 0 || height > 20)
            {
                if (!StringUtilities.isNullOrEmpty(spec.getLargeIconResource()))
                {
                    return getImageFromResource(spec.getLargeIconResource(), width, height);
                }
                return spec.getLargeIcon();
            }
            else
            {
                if (!StringUtilities.isNullOrEmpty(spec.getSmallIconResource()))
                {
                    return getImageFromResource(spec.getSmallIconResource(), width, height);
                }
                return spec.getSmallIcon();
            }
        }
        
        private Image getImageFromResource(String resource, int width, int height)
        {
            return ImageFactory.getDefault().getImage(_graphID, resource, width, height, null);
        }

        private static boolean mustResize(int width, int height, int imageWidth, int imageHeight)
        {
            if (width == -1 && height == -1)
            {
                return false;
            }
            return width != imageWidth || height != imageHeight;
        }

        /**
         * Returns the entity's image scaled down, keeping its aspect ratio, to fit within maxWidth
         * by maxHeight; images that already fit are returned unchanged. The wrapper applies the
         * same check to images delivered later, and forwards imageFailed and needAwtThread to the
         * caller's callback unchanged.
         */
        @Override
        public Image getImageMax(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback callback)
        {
            Object imageKey = getImageKey(entity);
            ImageCallback myCB = new ImageCallback()
            {
                @Override
                public void imageReady(Image img)
                {
                    Dimension d = calcNewSize(img.getWidth(null), img.getHeight(null), maxWidth, maxHeight);
                    if (d != null)
                    {
                        // For an oversized asynchronous image, this requests the image again at
                        // the size computed in d. The caller's callback receives that result,
                        // also when the factory returns it at once from its cache.
                        Image sized = getImageFromFactory(imageKey, d.width, d.height, callback);
                        if (sized != null)
                        {
                            callback.imageReady(sized);
                        }
                    }
                    else 
                    {
                        callback.imageReady(img);
                    }
                }

                @Override
                public void imageFailed(Exception ex)
                {
                    callback.imageFailed(ex);
                }

                @Override
                public boolean needAwtThread()
                {
                    return callback.needAwtThread();
                }
            };
            Image image;
            if (imageKey == null)
            {
                // Type images are fetched with -1 sizes, and getTypeImage ignores the callback, so
                // they are not fitted to the maximum.
                image = getTypeImage(entity.getTypeName(), myCB);
            }
            else
            {
                // The first request uses -1, -1 so the natural dimensions can be measured before a
                // size is chosen.
                image = getImageFromFactory(imageKey, -1, -1, myCB);
                if (image != null)
                {
                    Dimension d = calcNewSize(image.getWidth(null), image.getHeight(null), maxWidth, maxHeight);
                    if (d != null)
                    {
                        // A synchronous image that is too large is requested again at the fitted
                        // size. For example, a 400 by 200 image with a 96 by 96 limit leads to a
                        // 96 by 48 request.
                        image = getImageFromFactory(imageKey, d.width, d.height, myCB);
                    }    
                }
                else 
                {
                    return getTypeImage(entity.getTypeName(), myCB);
                }
            }

            return image;
        }

        /**
         * Returns null when the image fits both limits. Otherwise it returns the largest size with
         * the same ratio that fits, bounded by whichever side is relatively tighter. For 400 by
         * 200 in 96 by 96, the ratio 2 exceeds 1, giving 96 by 48; for 100 by 300, the ratio 0.33
         * does not, giving 32 by 96. Results are truncated to int, and a -1 from an image whose
         * size is not yet known counts as fitting.
         */
        @SuppressWarnings("SuspiciousNameCombination")
        private Dimension calcNewSize(float width, float height, float maxWidth, float maxHeight)
        {
            float newWidth;
            float newHeight;
            if (width > maxWidth || height > maxHeight)
            {
                float ratio = width / height;
                float maxRatio = maxWidth / maxHeight;
                if (ratio > maxRatio)
                {
                    newWidth = maxWidth;
                    newHeight = maxWidth / ratio;
                }
                else
                {
                    newHeight = maxHeight;
                    newWidth = ratio * maxHeight;
                }
            }
            else
            {
                return null;
            }
            return new Dimension((int) newWidth, (int) newHeight);
        }

        /**
         * True only when a key exists and its string form is not blank, so a key made only of
         * spaces counts as no image.
         */
        @Override
        public boolean hasImage(ElneroEntity entity)
        {
            Object imageKey = getImageKey(entity);
            return imageKey != null && StringUtils.isNotBlank(imageKey.toString());
        }

        /**
         * An empty Optional becomes null, which the callers treat as a signal to use the type
         * image.
         */
        private Object getImageKey(ElneroEntity entity)
        {
            return InheritanceHelper.getImageKey(_registry, entity).orElse(null);
        }

        private void doNothing(Object obj){}
    }
    
    public static abstract class Abstract extends EntityImageFactory
    {
        private String _defaultResource;
        private Map<IconSize, ImageIcon> _defaults;
        
        public Abstract()
        {
            this("com/dalnono/elnero/ui/graph/impl/Unknown.png");
        }
        
        public Abstract(String defaultResource)
        {
            _defaults = new EnumMap<>(IconSize.class);
            this._defaultResource = defaultResource;
        }

        @Override
        public Image getDefaultSmallImage()
        {
            return defaultImageIcon(IconSize.TINY).getImage();
        }

        @Override
        public Image getDefaultLargeImage()
        {
            return defaultImageIcon(IconSize.LARGE).getImage();
        }
        
        @Override
        public Icon getDefaultSmallIcon()
        {
            return defaultImageIcon(IconSize.TINY);
        }

        @Override
        public Icon getDefaultLargeIcon()
        {
            return defaultImageIcon(IconSize.LARGE);
        }
        
        /**
         * Converts a pixel size to an IconSize and returns that size's cached default icon.
         */
        protected ImageIcon defaultImageIcon(int size)
        {
            return defaultImageIcon(IconSize.getSize(size));
        }
        
        /**
         * Synchronized because the EnumMap is shared across calls. The first call for a size loads
         * the resource with that size's postfix and caches it, so later calls return the same
         * instance. When the MASSIVE variant cannot be loaded, the LARGE file is tried instead and
         * cached under MASSIVE.
         */
        protected synchronized ImageIcon defaultImageIcon(IconSize size)
        {
            ImageIcon icon = _defaults.get(size);
            if(icon == null)
            {
                String res = size.addPostfix(_defaultResource);
                Image image = ImageUtilities.loadImage(res);
                
                if(image == null && size == IconSize.MASSIVE)
                {
                    res = IconSize.LARGE.addPostfix(_defaultResource);
                    image = ImageUtilities.loadImage(res);
                }
                icon = new ImageIcon(image);
                
                _defaults.put(size, icon);
            }
            return icon;
        }
    }
}
