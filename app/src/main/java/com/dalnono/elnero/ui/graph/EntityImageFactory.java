package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.imgfactory.ImageFactory;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

import dalrarel.A.A.D;

/**
 * Abstraction for getting images / icons for elnero entities.
 * 
 */
public abstract class EntityImageFactory {
    /**
     * Key under which each graph stores its lazily created factory provider.
     */
    private static final String IMAGE_FACTORY_PROVIDER_KEY = "elnero.EntityImageFactory";
    

    /**
     * Get the default entity image factory.
     * 
     * @return The default entity image factory.
     */
    public static EntityImageFactory getDefault() {
        // With no factory registered in the global Lookup, a Trivial factory is returned that
        // always gives the default image.
        EntityImageFactory factory = Lookup.getDefault().lookup(EntityImageFactory.class);
        if (factory == null) {
            factory = new Trivial();
        }

        return factory;
    }
    
    /**
     * One factory per graph, built on first use and stored on the graph. Synchronized so that
     * concurrent first calls store only one provider.
     */
    public synchronized static EntityImageFactory forGraph(D graph) {
        DataProviders.Singleton provider = (DataProviders.Singleton) graph.G(IMAGE_FACTORY_PROVIDER_KEY);
        if(provider == null) {
            provider = new DataProviders.Singleton(new Registry(EntityRegistry.forGraph(graph)));
            graph.A(IMAGE_FACTORY_PROVIDER_KEY, provider);
        }
        
        return (EntityImageFactory) provider.get();
    }

    /**
     * Get the image of a elnero entity.
     * 
     * @param entity The entity.
     * @param width The max width.
     * @param height The max height.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The image.
     */
    public abstract Image getImage(ElneroEntity entity, int width, int height, ImageCallback cb);

    /**
     * Get the image of a elnero entity.
     * 
     * @param entity The entity.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The image.
     */
    public Image getImage(ElneroEntity entity, ImageCallback cb) {
        // -1 means no size limit. For the default image, normalize turns a negative size into the
        // 48 pixel variant.
        return getImage(entity, -1, -1, cb);
    }

    /**
     * Get the icon of a elnero entity.
     * 
     * @param entity The entity.
     * @param width The max width.
     * @param height The max height.
     * @param cb The callback to be invoked when the icon is ready, if
     * applicable.
     * @return The icon.
     */
    public abstract Icon getIcon(ElneroEntity entity, int width, int height, ImageCallback cb);

    /**
     * Get the icon of a elnero entity. The dimensions will not exceed the
     * specified maximum size.
     * 
     * @param entity The entity.
     * @param maxWidth The max width.
     * @param maxHeight The max height.
     * @param cb The callback to be invoked when the icon is ready, if
     * applicable.
     * @return The icon.
     */
    public abstract Icon getIconMax(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb);

    /**
     * Get the icon of a elnero entity.
     * 
     * @param entity The entity.
     * @param cb The callback to be invoked when the icon is ready, if
     * applicable.
     * @return The icon.
     */
    public Icon getIcon(ElneroEntity entity, ImageCallback cb) {
        return getIcon(entity, -1, -1, cb);
    }

    /**
     * Get the icon of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The icon.
     */
    public Icon getTypeIcon(String entityType, ImageCallback cb) {
        return getTypeIcon(entityType, -1, -1, cb);
    }

    /**
     * Get the small icon of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The icon.
     */
    public Icon getSmallTypeIcon(String entityType, ImageCallback cb) {
        // 16 falls in the smallest default bucket.
        return getTypeIcon(entityType, 16, 16, cb);
    }

    public abstract boolean hasImage(ElneroEntity entity);
    /**
     * Get the icon of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param width The max width.
     * @param height The max height.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The icon.
     */
    public abstract Icon getTypeIcon(String entityType, int width, int height, ImageCallback cb);

    /**
     * Get the image of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param width The max width.
     * @param height The max height.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The image.
     */
    public abstract Image getTypeImage(String entityType, int width, int height, ImageCallback cb);

    /**
     * Get the image of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The image.
     */
    public Image getTypeImage(String entityType, ImageCallback cb) {
        return getTypeImage(entityType, -1, -1, cb);
    }

    /**
     * Get the small image of a elnero entity type.
     * 
     * @param entityType The name of the entity type.
     * @param cb The callback to be invoked when the image is ready, if
     * applicable.
     * @return The image.
     */
    public Image getSmallTypeImage(String entityType, ImageCallback cb) {
        return getTypeImage(entityType, 16, 16, cb);
    }

    public abstract Image getDefaultSmallImage();

    public abstract Image getDefaultLargeImage();

    public abstract Icon getDefaultSmallIcon();

    public abstract Icon getDefaultLargeIcon();

    /**
     * Ignores the entity, type, width and callback. Only the height chooses which default size is
     * returned.
     */
    private static class Trivial extends Abstract {

        public Trivial() {
        }

        @Override
        public Image getImage(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb) {
            return defaultImageIcon(maxHeight).getImage();
        }

        @Override
        public Icon getIcon(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb) {
            return defaultImageIcon(maxHeight);
        }

        @Override
        public Icon getTypeIcon(String entityType, int maxWidth, int maxHeight, ImageCallback cb) {
            return defaultImageIcon(maxHeight);
        }

        @Override
        public Image getTypeImage(String entityType, int maxWidth, int maxHeight, ImageCallback cb) {
            return defaultImageIcon(maxHeight).getImage();
        }

        @Override
        public Icon getIconMax(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb) {
            // Always the 48 pixel default, whatever maximum is asked for.
            return defaultImageIcon(48);
        }

        @Override
        public boolean hasImage(ElneroEntity entity) {
            return false;
        }
    }

    /**
     * Resolves an entity's own image spec through InheritanceHelper first, then the registry's
     * type icon, then the default image.
     */
    public static class Registry extends Abstract {

        private EntityRegistry _registry;
        private AwtImageCallback _internalCallback = new AwtImageCallback();
        
        public Registry(EntityRegistry registry) {
            _registry = registry;
        }

        public Registry(EntityRegistry registry, String defaultResource) {
            super(defaultResource);
            _registry = registry;
        }

        @Override
        public Image getImage(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb) {
            Image img;

            // The type image is used when the entity has no image spec or when the image factory
            // returns null for it.
            Object imageKey = InheritanceHelper.getImageKey(_registry, entity).orElse(null);
            if (imageKey == null) {
                img = getTypeImage(entity.getTypeName(), maxWidth, maxHeight, cb);
            } else {
                img = getImageFromFactory(imageKey, maxWidth, maxHeight, cb);
                if (img == null) {
                    img = getTypeImage(entity.getTypeName(), maxWidth, maxHeight, cb);
                }
            }

            return img;
        }
        private Image getImageFromFactory(Object imgSpec, int maxWidth, int maxHeight, ImageCallback cb){
            // A null callback is replaced by one that drops the result but still asks for delivery
            // on the AWT thread.
            if(cb == null)
                cb = _internalCallback;
            return ImageFactory.getDefault().getImage(imgSpec, maxWidth, maxHeight, cb);
        }

        private Icon getIconFromFactory(Object imgSpec, int maxWidth, int maxHeight, ImageCallback cb){
            if(cb == null)
                cb = _internalCallback;

            return ImageFactory.getDefault().getImageIcon(imgSpec, maxWidth, maxHeight, cb);
        }

        @Override
        public Icon getIcon(ElneroEntity entity, int maxWidth, int maxHeight, ImageCallback cb) {
            Icon img;

            Object imageKey = InheritanceHelper.getImageKey(_registry, entity).orElse(null);
            if (imageKey == null) {
                img = getTypeIcon(entity.getTypeName(), maxWidth, maxHeight, cb);
            } else {
                img = getIconFromFactory(imageKey, maxWidth, maxHeight, cb);
                if (img == null) {
                    img = getTypeIcon(entity.getTypeName(), maxWidth, maxHeight, cb);
                }
            }

            return img;
        }

        @Override
        public Icon getTypeIcon(String entityType, int maxWidth, int maxHeight, ImageCallback cb) {
            ImageIcon img = null;

            ElneroEntitySpec spec = _registry.get(entityType);
            if (spec != null) {
                // The callback is not used here, so type icons are returned synchronously.
                Image theImage = spec.getIcon(maxWidth, maxHeight);
                if (theImage != null) {
                    img = new ImageIcon(theImage);
                }
            }

            if (img == null) {
                img = defaultImageIcon(maxHeight);
            }

            return img;
        }

        @Override
        public Image getTypeImage(String entityType, int maxWidth, int maxHeight, ImageCallback cb) {
            Image img = null;

            ElneroEntitySpec spec = _registry.get(entityType);
            if (spec != null) {
                img = spec.getIcon(maxWidth, maxHeight);
            }

            if (img == null) {
                img = defaultImageIcon(maxHeight).getImage();
            }

            return img;
        }

        private static boolean mustResize(int width, int height, int maxWidth, int maxHeight) {
            if (width == -1 && height == -1) {
                return false;
            }

            return width != maxWidth || height != maxHeight;
        }

        /**
         * Fetches the entity image at natural size, and requests a scaled one only when it exceeds
         * the maximum. cb must not be null, because the intercepting callback calls it directly.
         */
        @Override
        public Icon getIconMax(final ElneroEntity entity, final int maxWidth, final int maxHeight, final ImageCallback cb) {
            Icon icon;
            Object img1 = InheritanceHelper.getImageKey(_registry, entity).orElse(null);
            ImageCallback interceptCallback = new ImageCallback() {

                @Override
                public void imageReady(Image image) {
                    Icon icon = toIcon(image);
                    Dimension dim = calcNewSize(icon.getIconWidth(), icon.getIconHeight(), maxWidth, maxHeight);
                    if (dim != null) {
                        // An asynchronously delivered icon that exceeds the maximum is requested
                        // again at the scaled size with the caller's callback, instead of being
                        // passed on.
                        getIconFromFactory(img1, dim.width, dim.height, cb);
                    } else {
                        cb.imageReady(image);
                    }
                }

                @Override
                public void imageFailed(Exception ex) {
                    cb.imageFailed(ex);
                }

                @Override
                public boolean needAwtThread() {
                    return cb.needAwtThread();
                }
            };
            if (img1 == null) {
                // The type icon path uses size -1, so maxWidth and maxHeight are not applied to
                // type icons.
                icon = getTypeIcon(entity.getTypeName(), interceptCallback);
            } else {
                icon = getIconFromFactory(img1, -1, -1, interceptCallback);
                if (icon == null) {
                    icon = getTypeIcon(entity.getTypeName(), interceptCallback);
                } else {
                    Dimension dim = calcNewSize(icon.getIconWidth(), icon.getIconHeight(), maxWidth, maxHeight);
                    if (dim != null) {
                        icon = getIconFromFactory(img1, dim.width, dim.height, interceptCallback);
                    }
                }
            }

            return icon;
        }

        /**
         * Returns null when the image already fits. Otherwise it keeps the aspect ratio: 200x100
         * into 48x48 gives ratio 2 > 1, so the result is 48x24. Results are truncated to int.
         */
        private Dimension calcNewSize(float width, float height, float maxWidth, float maxHeight) {
            if (width > maxWidth || height > maxHeight) {
                float ratio = width / height;
                float ratio2 = maxWidth / maxHeight;
                if (ratio > ratio2) {
                    width = maxWidth;
                    height = width / ratio;
                } else {
                    height = maxHeight;
                    width = height * ratio;
                }

                return new Dimension((int) width, (int) height);
            }


            return null;
        }

        @Override
        public boolean hasImage(ElneroEntity entity) {
            // True only for an image spec on the entity or an inherited one. A type icon alone
            // does not count.
            Object imgSpec = InheritanceHelper.getImageKey(_registry, entity).orElse(null);
            return imgSpec != null;
        }

        /**
         * Results delivered here are discarded. It only asks for delivery on the AWT thread.
         */
        private static class AwtImageCallback implements ImageCallback {

            @Override
            public void imageReady(Image image) {
            }

            @Override
            public void imageFailed(Exception ex) {
            }

            @Override
            public boolean needAwtThread() {
                return true;
            }
        }
    }

    /**
     * Loads the default image lazily and caches one icon per size bucket: 16, 32 and 48.
     */
    public static abstract class Abstract extends EntityImageFactory {

        private String _defaultResource;
        /**
         * Indexed by ICON_16, ICON_32 and ICON_48.
         */
        private ImageIcon[] _default = new ImageIcon[3];
        private static final int ICON_16 = 0;
        private static final int ICON_32 = 1;
        private static final int ICON_48 = 2;

        public Abstract() {
            this("com/dalnono/elnero/ui/graph/impl/Unknown.png");
        }

        public Abstract(String defaultResource) {
            _defaultResource = defaultResource;
        }

        @Override
        public Image getDefaultSmallImage() {
            return defaultImageIcon(16).getImage();
        }

        @Override
        public Image getDefaultLargeImage() {
            return defaultImageIcon(48).getImage();
        }

        @Override
        public Icon getDefaultSmallIcon() {
            return defaultImageIcon(16);
        }

        @Override
        public Icon getDefaultLargeIcon() {
            return defaultImageIcon(48);
        }

        protected ImageIcon defaultImageIcon(int size) {
            ImageIcon img;

            // Normalizing first means every size maps onto one of the three cached slots.
            size = normalize(size);
            int type = getType(size);
            img = _default[type];
            if (img == null) {
                // The file path is derived from the default resource and the normalized size.
                String path = ImageUtils.getImageFile(_defaultResource, size);
                img = new ImageIcon(ImageUtilities.loadImage(path));
                _default[type] = img;
            }

            return img;
        }

        /**
         * Negative sizes give 48, 0 to 20 give 16, 21 to 38 give 32, and anything larger gives 48.
         * For example 24 gives 32 and 40 gives 48.
         */
        protected static int normalize(int size) {
            if (size < 0) {
                return 48;
            } else if (size <= 20) {
                return 16;
            } else if (size <= 38) {
                return 32;
            } else {
                return 48;
            }
        }

        /**
         * Any value other than 16 or 32 uses the 48 slot. It is called only with normalized sizes.
         */
        private static int getType(int value) {
            switch (value) {
                case 16:
                    return ICON_16;
                case 32:
                    return ICON_32;
                default:
                    return ICON_48;
            }
        }
    }
}
