/*
 * Gathers what a painter needs to draw one node: geometry read live from the current realizer,
 * plus values computed once and cached, such as type name, spec, registry, images, colour, display
 * name, icon rectangles and overlay placements. A caller points it at a node with setRealizer,
 * which first wipes every cached value, so one instance can be reused across many nodes. Every
 * getter reaches the realizer, so setRealizer must come first. Cached values build on each other:
 * the spec needs the type name and registry, the image needs the image factory and image key, and
 * overlay placement needs the centred image rectangle.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeRenderInfo;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EntityPaintContext {

    private static final EntityColorFactory _colorFactory = EntityColorFactory.getDefault();
    /**
     * Shared callback that ignores both readiness and failure, so image requests made here never
     * react to a later load.
     */
    private static final EmptyImgCallback _imgCallback = new EmptyImgCallback();
    private static final int IMAGE_SIZE = IconSize.LARGE.getSize();  // The size to draw the image at, regardless of actual image size
    private static final int COLLECTIONS_IMAGE_SIZE = IconSize.MEDIUM.getSize();
    public static final float COLLECTIONS_IMAGE_INTER_GAP = 2.f;//the inter-space between the 4 images of the collection

    private LightweightEntityRealizer _realizer;
    private String _entityTypeName;
    private ElneroEntitySpec _spec;
    /**
     * A separate flag lets a null spec for an unregistered type be cached too, instead of asking
     * the registry again on every call.
     */
    private boolean _specSet = false;
    private EntityRegistry _registry;
    private Object _imgObject;
    /**
     * Same reason as _specSet: the image key may legitimately be null and is still cached.
     */
    private boolean _imgObjectSet = false;
    private Rectangle _imgRect;
    /**
     * Four slots for the 2x2 collection grid, filled row by row; slot 0 being null means the grid
     * is not yet computed.
     */
    private final Rectangle[] _imgCollectionsRectArray;
    private Image _img;
    private List<EntityOverlay> entityOverlays;
    /**
     * Evaluates overlay names that match no property but contain a dollar sign, as expressions
     * against the entity.
     */
    private final Evaluator evaluator = new Evaluator.Replacement();
    private Image _typeImg;
    private Color _typeColor;
    private String _typeDisplayName;
    private EntityImageFactory _imgFactory;

    public EntityPaintContext() {
        _imgCollectionsRectArray = new Rectangle[4];
    }

    public void setRealizer(LightweightEntityRealizer realizer) {
        // Clearing first drops everything cached for the previous node, so values never carry over
        // from one entity to the next.
        clear();
        _realizer = realizer;
    }

    public LightweightEntityRealizer getRealizer() {
        return _realizer;
    }

    /**
     * Also nulls the realizer, so every geometry getter fails until setRealizer is called again.
     */
    public void clear() {
        _realizer = null;
        _entityTypeName = null;
        _spec = null;
        _specSet = false;
        _registry = null;
        _imgObject = null;
        _imgObjectSet = false;
        _imgRect = null;
        Arrays.fill(_imgCollectionsRectArray, null);
        _img = null;
        _typeImg = null;
        _typeColor = null;
        _typeDisplayName = null;
        _imgFactory = null;
        entityOverlays = null;
    }

    public float getX() {
        return (float) _realizer.getX();
    }

    public float getY() {
        return (float) _realizer.getY();
    }

    public float getWidth() {
        return (float) _realizer.getWidth();
    }

    public float getHeight() {
        return (float) _realizer.getHeight();
    }

    public CollectionNodeRenderInfo getCollectionNodeInfo() {
        return _realizer.getCollectionNodeInfo();
    }

    public ElneroEntity getEntitySkeleton() {
        return _realizer.getEntitySkeleton();
    }

    public boolean isCollectionNode() {
        return getCollectionNodeInfo() != null;
    }

    public String getEntityTypeName() {
        // Collection nodes take the type from their render info; ordinary nodes take it from the
        // entity skeleton.
        if (_entityTypeName == null) {
            _entityTypeName = isCollectionNode()
                    ? getCollectionNodeInfo().getType()
                    : getEntitySkeleton().getTypeName();
        }
        return _entityTypeName;
    }

    public ElneroEntitySpec getEntitySpec() {
        if (!_specSet) {
            String entityTypeName = getEntityTypeName();
            EntityRegistry registry = getEntityRegistry();
            // A null from the registry is kept; getTypeDisplayName then falls back to the raw type
            // name.
            _spec = registry.get(entityTypeName);
            _specSet = true;
        }
        return _spec;
    }

    public EntityRegistry getEntityRegistry() {
        if (_registry == null) {
            // The registry and the image factory are each resolved per graph from the realizer's
            // graph entity and kept until clear.
            GraphID graphID = _realizer.getGraphEntity().getGraphID();
            _registry = EntityRegistry.forGraphID(graphID);
        }
        return _registry;
    }

    public Object getImageObject() {
        if (!_imgObjectSet) {
            ElneroEntity entitySkeleton = getEntitySkeleton();
            // A missing skeleton and an empty optional both give null, which hasNonTypeImage
            // reports as no image.
            _imgObject = entitySkeleton != null ? entitySkeleton.getCachedImageKey().orElse(null) : null;
            _imgObjectSet = true;
        }
        return _imgObject;
    }

    public Image getImage() {
        // A null image is not remembered, so the factory is asked again on the next call.
        if (_img == null) {
            EntityImageFactory factory = getImageFactory();
            String entityTypeName = getEntityTypeName();
            Object imageObject = getImageObject();
            // The image size doesn't matter at this point, so -1 is used:
            _img = factory.getImage(entityTypeName, imageObject, -1, -1, _imgCallback);
        }
        return _img;
    }
    
    public Image getTypeImage() {
        if (_typeImg == null) {
            EntityImageFactory factory = getImageFactory();
            String entityTypeName = getEntityTypeName();
            _typeImg = factory.getTypeImage(entityTypeName, _imgCallback);
        }
        return _typeImg;
    }
    
    public Color getTypeColor() {
        if (_typeColor == null) {
            String entityTypeName = getEntityTypeName();
            _typeColor = _colorFactory.getTypeColor(entityTypeName);
        }
        return _typeColor;
    }
    
    public String getTypeDisplayName() {
        if (_typeDisplayName == null) {
            ElneroEntitySpec spec = getEntitySpec();
            _typeDisplayName = spec == null
                    ? getEntityTypeName()
                    : spec.getDisplayName();
        }
        return _typeDisplayName;
    }

    /**
     * True only for a non-null key whose string form is non-empty; otherwise only the type image
     * is available.
     */
    public boolean hasNonTypeImage() {
        Object imageObject = getImageObject();
        return imageObject != null && !imageObject.toString().isEmpty();
    }

    public Rectangle getCenteredImageRect() {
        if (_imgRect == null) {
            Image image = getImage();
            // The scaled image is centred across the node: a node at x=100, 80 wide, with a
            // 48-wide image gives imgX = (80 - 48) / 2 + 100 = 116.
            Dimension d = ImageUtils.calcScaledSize(image, IMAGE_SIZE);
            float imgX = (getWidth() - (float) d.getWidth()) / 2f + getX();
            // The image box starts a fixed 30.7 below the node top, and a shorter image is then
            // pushed down by half of its shortfall from IMAGE_SIZE.
            float imgY = getY() + 12.0f + 18.7f;
            imgY += (IMAGE_SIZE - d.height) / 2f;
            _imgRect = new Rectangle();
            // Rectangle holds ints, so setRect turns these float coordinates into integer bounds.
            _imgRect.setRect(imgX, imgY, d.width, d.height);
        }
        return _imgRect;
    }

    public Rectangle[] getCenteredImageCollectionsRectArray() {
        if (_imgCollectionsRectArray[0] == null) {
            // The grid is two icons plus one gap in each direction; with an icon size of 16 the
            // block is 34 by 34, centred in the node.
            float width = COLLECTIONS_IMAGE_SIZE * 2; // total width
            width += COLLECTIONS_IMAGE_INTER_GAP;
            float height = COLLECTIONS_IMAGE_SIZE * 2;
            height += COLLECTIONS_IMAGE_INTER_GAP;
            final float imgX = (getWidth() - width) / 2f + getX();
            float imgY = (getHeight() - height) / 2f + getY();
            double stepX;
            double stepY;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 2; col++) {
                    int i = row * 2 + col;
                    // Column 1 and row 1 shift by one icon plus the gap, so with size 16 slot 3
                    // (row 1, col 1) starts 18 right of and 18 below the block corner.
                    stepX = col % 2 * (COLLECTIONS_IMAGE_SIZE + COLLECTIONS_IMAGE_INTER_GAP);
                    stepY = row % 2 * (COLLECTIONS_IMAGE_SIZE + COLLECTIONS_IMAGE_INTER_GAP);
                    _imgCollectionsRectArray[i] = new Rectangle();
                    _imgCollectionsRectArray[i].setRect(imgX + stepX, imgY + stepY, COLLECTIONS_IMAGE_SIZE, COLLECTIONS_IMAGE_SIZE);
                }
            }
        }
        return _imgCollectionsRectArray;
    }

    public List<EntityOverlay> getEntityOverlays() {
        // Only a built list is cached; the empty results returned below are worked out again on
        // each call.
        if (entityOverlays != null) {
            return entityOverlays;
        }

        ElneroEntity elneroEntity = getEntitySkeleton();
        if (elneroEntity == null) {
            return Collections.EMPTY_LIST;
        }
        OverlayDescriptorSet overlays = elneroEntity.getOverlaySet();

        if (overlays == null || overlays.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // Overlays sit on a grid around a point 14.5 above the image centre, with columns xOffset
        // apart; with a tiny size of 16, xOffset = 34.5 - 8 = 26.5.
        final int SIZE = IconSize.TINY.getSize();
        final Rectangle centeredImageRect = getCenteredImageRect();
        final double centerX = centeredImageRect.x + centeredImageRect.width / 2.0;
        final double centerY = centeredImageRect.y + centeredImageRect.height / 2.0 - 14.5;
        final double xOffset = 34.5 - (SIZE / 2.0);
        entityOverlays = new ArrayList<>(overlays.size());

        PropertyDescriptorCollection properties = elneroEntity.getProperties();

        for (OverlayDescriptor overlay : overlays) {
            Object value;
            OverlayDescriptor.Position position = overlay.getPosition();
            // Positions in EAST's column, the CENTER position and text overlays at SOUTH are
            // skipped.
            if (OverlayDescriptor.Position.EAST.column == position.column) {
                continue;
            }
            if (OverlayDescriptor.Position.CENTER.equals(position)) {
                continue;
            }
            final OverlayDescriptor.Type type = overlay.getType();
            if (OverlayDescriptor.Position.SOUTH.equals(position) && OverlayDescriptor.Type.TEXT.equals(type)) {
                continue;
            }
            String propertyName = overlay.getPropertyName();
            // The value defaults to the property name itself, shown as literal text when no
            // property matches and there is no dollar sign.
            value = propertyName;
            PropertyDescriptor property = properties.get(propertyName);
            if (property == null) {
                // Names with no matching property get a made-up String descriptor, so every
                // EntityOverlay carries one.
                property = new PropertyDescriptor(String.class, "Evaluated Expression");
                if (propertyName.contains("$")) {
                    value = evaluator.evaluate(propertyName, elneroEntity);
                }
            } else {
                value = elneroEntity.getValue(property);
            }

            // A null value, whether it came from the entity or from the evaluator, drops the
            // overlay.
            if (value == null) {
                continue;
            }

            final boolean isCenterColumn = OverlayDescriptor.Position.CENTER.column == position.column;
            // The centre column is spaced vertically by SIZE + 10.25, other columns by SIZE + 2.
            double yOffset = SIZE + (isCenterColumn ? 10.25 : 2);
            // Each column step adds xOffset, so column 1 is centred on centerX and column 0 sits
            // xOffset to its left; for example SIZE 16 and centerX 200 give column 1 x = 200 -
            // 26.5 - 8 + 26.5 = 192. Rows work the same way with yOffset.
            int x = (int) (centerX - xOffset - (SIZE / 2.) + position.column * xOffset);  
            int y = (int) (centerY - yOffset - (SIZE / 2.) + position.row * yOffset);  

            Rectangle rectangle = new Rectangle(x, y, SIZE, SIZE);
            EntityOverlay entityOverlay = new EntityOverlay(overlay, rectangle, property, value);
            entityOverlays.add(entityOverlay);
        }
        return entityOverlays;
    }

    /**
     * Replaces the cached list as a whole; passing null makes the next getEntityOverlays rebuild
     * it.
     */
    public void setEntityOverlays(List<EntityOverlay> entityOverlays) {
        this.entityOverlays = entityOverlays;
    }

    private EntityImageFactory getImageFactory() {
        if (_imgFactory == null) {
            GraphID graphID = _realizer.getGraphEntity().getGraphID();
            _imgFactory = EntityImageFactory.forGraph(graphID);
        }
        return _imgFactory;
    }

    static class EmptyImgCallback implements ImageCallback {

        @Override
        public void imageReady(Image image) {
        }

        public void imageFailed(Exception ex) {
        }

        public boolean needAwtThread() {
            return false;
        }
    }
}
