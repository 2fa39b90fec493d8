/*
 * Paints entity and collection nodes cheaply: a node's look is rendered once into a device-scaled
 * image, which is then copied onto the canvas with drawImage. The image and the inputs it was
 * drawn from are static, so every painter instance shares them. The image is reused only while
 * consecutive nodes need an identical picture. paintSloppy works out the entity type, colour,
 * size, selection, notes and bookmark. It falls back to a bare rectangle for nodes under three
 * pixels and skips decorations below DRAW_PLAIN_ZOOM.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.view2d.painter.MainPaintUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.laf.Colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;

import org.openide.util.Exceptions;

import dalrarel.A.J.BA;
import dalrarel.A.J.G;

public class EntitySloppyPainter extends G {

    public static final double DRAW_PLAIN_ZOOM = 0.1;
    public static final int BALL_COLLECTION_NODES_ROUND_RECT_ARC = 12;
    public static final boolean DRAW_BALL_COLLECTION_NODES_RECT = false;

    /**
     * Border width in model units. A selected node's image grows by this much so half of it fits
     * on each side.
     */
    private static final int SELECTION_BORDER = 14;
    /**
     * Cache key: a new image is drawn only when one of these differs from the node being painted.
     */
    private static BufferedImage _cachedImage = null;
    private static int _cachedImageSize = 0;
    private static Color _cachedImageColor = null;
    private static int _cachedBookmark = -1;
    private static boolean _cachedHasNotes = false;
    private static boolean _collectionNode = false;
    private static boolean _cachedIsPartial = false;
    private static boolean _cachedSelected = false;
    private static float _cachedAnimationFactor = -1;

    private static final EntityColorFactory _colorFactory = EntityColorFactory.getDefault();
    //debug
    private static int _painted = 0;

    private boolean _paintAnimations;
    /**
     * When true, every node is drawn 104 units across whatever its realizer width; when false,
     * getRadius decides.
     */
    private boolean _fixedSize = true;

    protected void setFixedSize(boolean fixedSize) {
        this._fixedSize = fixedSize;
    }

    public void onPaintStart() {
        _painted = 0;
    }
    
    public void setPaintAnimations(boolean paintAnimations) {
        _paintAnimations = paintAnimations;
    }
    
    protected void paintNode(BA nr, Graphics2D g2D, boolean sloppy) {
        if (sloppy) {
            paintSloppy(nr, g2D);
        } else {
            paint(nr, g2D);
        }
    }
    
    @Override
    public void paintSloppy(BA nr, Graphics2D g2D) {
        LightweightEntityRealizer realizer = (LightweightEntityRealizer) nr;

        // -1 means animations are off. It is also part of the image cache key, so toggling
        // animations forces a redraw.
        float animationFactor = -1;
        if(_paintAnimations) {
            Map<String, Object> changes = MainPaintUtils.getAnimationFactorAndChangeType(realizer);
            animationFactor = (Float) changes.get("factor");
        }

        // Only the x scale is used for the pixel-size test and the image size. The y scale enters
        // only when drawing into the cached image.
        AffineTransform transform = g2D.getTransform();
        double scale = transform.getScaleX();

        nr.getNode().H().v();
        
        _painted++;
                
        GraphEntity graphEntity = (GraphEntity)realizer.getUserData();
        GraphID graphID = graphEntity.getGraphID();
        EntityID entityID = graphEntity.getID();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        // Used for colouring when neither collection info nor the data store supplies a type,
        // including when a lookup throws.
        String entityType = "elnero.Unknown";
        boolean isCollectionNode = wrapper.isCollectionNode(entityID);        
        
        EntityID typeEntityID = null;
        // A collection node takes its type from its render info if present. Otherwise the type of
        // the first model entity mapped to it is read from the data store below.
        if(isCollectionNode) {            
            CollectionNodeRenderInfo collectionNodeInfo = realizer.getCollectionNodeInfo();
            if(collectionNodeInfo != null) {
                entityType = collectionNodeInfo.getType();
            }
            else {
                try {
                    GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                    Set<EntityID> modelEntities = view.getModelViewMappings().getModelEntities(entityID);
                    //we just need one of them for the type
                    typeEntityID = modelEntities.iterator().next();
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        else {
            typeEntityID = entityID;
        }
        
        if(typeEntityID != null) {
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                entityType = dataReader.getEntityType(typeEntityID);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        double x = nr.getX();
        double y = nr.getY();

        double width = nr.getWidth();
        double radius;
        if(_fixedSize) {
            radius = 104;
        }
        else {
            radius = getRadius(nr);
        }
        // Centres the shape horizontally on the realizer: width 120 with radius 104 moves x right
        // by 8. y stays at the realizer's top edge.
        x = (x + (width / 2d) - (radius / 2d));

        Color c = getColor(nr, entityType);
        
        boolean isSelected = (nr.isSelected());

        //if the node is smaller than 3 pixels, we just paint a filled rectangle...
        double actualPixelRadius = radius * scale;
        // Example: radius 104 at scale 0.025 gives 2.6 pixels, so the rectangle is filled in model
        // coordinates under the live transform, and the image cache is neither read nor updated.
        if (actualPixelRadius < 3) {
            if (isSelected) {
                c = getSelectedColor(c);
            }
            g2D.setColor(c);
            g2D.fillRect((int) (x), (int) (y), (int) (radius), (int) (radius));
            return;
        }
        
        // Below zoom 0.1 no skeleton is read, so bookmark stays -1 and notes null, and only the
        // base shape is drawn. Collection nodes never read a skeleton.
        boolean drawPlain = scale < DRAW_PLAIN_ZOOM;
        int bookmark = -1;
        String notes = null;
        if(!drawPlain) {
            try {
                if(!isCollectionNode) {
                    EntitySkeletonProvider skeletonProvider = SkeletonProviders.entitiesForGraph(graphID);
                    ElneroEntity entitySkeleton = skeletonProvider.getEntitySkeleton(entityID);
                    bookmark = entitySkeleton.getBookmark();
                    notes = entitySkeleton.getNotes();
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        boolean hasNotes = !StringUtilities.isNullOrEmpty(notes);

        int h = (int)radius;
        // The extra 2 leaves a one-unit margin on each side. Example: h 104, selected, scale 0.5
        // gives imageSize 120 and scaledImageSize 61, where the +1 covers truncation.
        int imageSize = h + 2;
        if(isSelected) {
            imageSize += SELECTION_BORDER;
        }

        boolean isPartial = CollectionNodeUtils.getSelectionState(nr) == SelectionState.PARTIAL;
        int scaledImageSize = (int) (imageSize * scale) + 1;
        if (_cachedImage == null || !c.equals(_cachedImageColor) ||
                scaledImageSize != _cachedImageSize ||
                bookmark != _cachedBookmark ||
                hasNotes != _cachedHasNotes ||
                isCollectionNode != _collectionNode ||
                isPartial != _cachedIsPartial ||
                isSelected != _cachedSelected ||
                animationFactor != _cachedAnimationFactor) {

            //translucent so that the image keeps an alpha channel
            _cachedImage = g2D.getDeviceConfiguration().createCompatibleImage(
                    scaledImageSize, scaledImageSize, Transparency.TRANSLUCENT);
            // These two key fields are stored at once. The rest are stored after drawing finishes.
            _cachedSelected = isSelected;
            _cachedAnimationFactor = animationFactor;

            Graphics2D g2DTemp = _cachedImage.createGraphics();
            g2DTemp.setRenderingHints(g2D.getRenderingHints());
        
            AffineTransform sloppyTransform = new AffineTransform();
            // Only the scale of the view transform is applied, not its translation, so the node is
            // drawn at the image origin.
            sloppyTransform.scale(scale, transform.getScaleY());

            g2DTemp.transform(sloppyTransform);

            int borderWidth = (isSelected ? SELECTION_BORDER : 0);
            int borderWidthHalf = borderWidth / 2;
            
            float selectionWidth = 0;
            // Half the border plus one unit: 8 when selected, 1 otherwise, which keeps the border
            // inside the image.
            float margin = (borderWidth + selectionWidth) / 2f + 1.0f;
            g2DTemp.translate(margin, margin);

            MainPaintUtils.setupAlphaComposite(g2DTemp, animationFactor, realizer);

            // A selected collection node gets a square in the border colour behind it, reaching
            // borderWidthHalf past each edge: for h 104 that is a 118-unit square starting at -7.
            if (!drawPlain && isSelected && isCollectionNode) {
                Color borderColor = NodeRealizerSettings.getDefault().getSelectionBorderColor();
                g2DTemp.setColor(borderColor);
                g2DTemp.fillRect((0 - borderWidthHalf), (0 - borderWidthHalf), h + borderWidth, h + borderWidth);
            }
            if (isSelected) {
                g2DTemp.setColor(getSelectedColor(c));
            } else {
                g2DTemp.setColor(c);
            }
            if (isCollectionNode) {
                if (isSelected && !drawPlain) {
                    // For h up to 14 the inset is dropped, which keeps the oval size h -
                    // borderWidthHalf * 2 positive. For h 104 the oval sits at 7 and is 90 wide.
                    borderWidthHalf = borderWidth < h ? borderWidthHalf : 0;
                    g2DTemp.fillOval(0 + borderWidthHalf, 0 + borderWidthHalf, h - borderWidthHalf * 2, h - borderWidthHalf * 2);
                } 
                else {
                    g2DTemp.fillRect(0, 0, h, h);
                }
            } else {
                g2DTemp.fillOval((0), (0), h, h);
            }

            if(!drawPlain) {
                Color borderColor = isSelected ? NodeRealizerSettings.getDefault().getSelectionBorderColor() : getSelectedColor(c);
                g2DTemp.setColor(borderColor);

                // A partially selected collection node gets a smaller dot: for h 104, w is 29 and
                // the dot is 46 units wide at offset 29. The translate is undone right after so
                // later offsets stay relative to the node's corner.
                if (isSelected && isCollectionNode && isPartial) {
                    int w = (int) (h / 3.5f);
                    g2DTemp.translate(w, w);
                    g2DTemp.fillOval(0, 0, (int) (w * 1.6f), (int) (w * 1.6f));
                    g2DTemp.translate(-w, -w);
                }
                
                // Only entities get a stroked ring. Selected collection nodes already received
                // their square border above.
                if(borderWidth > 0 && !isCollectionNode) {
                    g2DTemp.setStroke(new BasicStroke(borderWidth));
                    g2DTemp.drawOval((0), (0), h, h);
                }

                // For h 104 the notes square and the bookmark both sit at offset 26 with size 52,
                // and the bookmark is drawn over the notes square.
                int bookmarkOffset = h / 4;
                int bookmarkSize = (int)((h + 0.5) / 2);
                
                if (hasNotes) {
                    Color noteColor = UIManager.getLookAndFeelDefaults().getColor("note-overlay-color");
                    g2DTemp.setColor(noteColor);
                    g2DTemp.fillRect(bookmarkOffset, bookmarkOffset, bookmarkSize, bookmarkSize);
                }
                if (bookmark >= 0) {
                    Color bookmarkColor = BookmarkFactory.getDefault().getColor(bookmark);
                    GraphicsUtils.drawBookMark(g2DTemp, bookmarkOffset, bookmarkOffset, bookmarkSize, bookmarkSize, bookmarkColor, false);
                }
            }

            MainPaintUtils.resetAlphaComposite(g2DTemp, animationFactor);
            g2DTemp.dispose();

            // Stored only after drawing, so together with the two fields set earlier the key
            // describes the image now held.
            _cachedImageSize = scaledImageSize;
            _cachedImageColor = c;
            _cachedBookmark = bookmark;
            _cachedHasNotes = hasNotes;
            _collectionNode = isCollectionNode;
            _cachedIsPartial = isPartial;
        }

        try {
            // The image is drawn in device space. The inverse undoes the view transform, the
            // node's corner is mapped through the original transform, and setTransform restores it
            // at the end.
            g2D.transform(transform.createInverse());
        } catch (NoninvertibleTransformException ex) {
            Exceptions.printStackTrace(ex);
        }

        //the image is drawn untransformed, so map the node position to view coordinates
        double imageXY = (imageSize - h)/2d;
        // imageXY equals the margin used when drawing (1, or 8 when selected), so the shape lands
        // on the node's corner.
        Point2D Ddrawpoint = new Point2D.Double(x - imageXY, y - imageXY);
        Point2D drawpoint = new Point2D.Double();
        transform.transform(Ddrawpoint, drawpoint);
        g2D.drawImage(_cachedImage, null, (int) drawpoint.getX(), (int) drawpoint.getY());
        g2D.setTransform(transform);
    }

    /**
     * Used only when fixed size is off. Subclasses may override it.
     */
    protected double getRadius(BA nr)
    {
        return nr.getWidth();
    }
    
    /**
     * Colour depends on the entity type alone. Subclasses may override it.
     */
    protected Color getColor(BA nr, String typeName) {
        return _colorFactory.getTypeColor(typeName);
    }
    
    /**
     * Selected fills and unselected borders use this shade, derived from the base colour by Colors
     * with a factor of 50.
     */
    private Color getSelectedColor(Color c) {
        return Colors.getQuarkXPressShade(c, 50.0f);
    }

}
