package com.dalnono.elnero.ui.graph.view2d.painter;

import com.bulenkov.iconloader.util.GraphicsConfig;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.WebColour;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeRenderInfo;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeUtils;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelMax;
import com.dalnono.elnero.ui.graph.view2d.EntityLabelOptions;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.UIManager;

import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * Painting helpers for entities and collection nodes on the graph.
 */
public class MainPaintUtils {
    private static final float BANNER_IMG_TEXT_GAP = 0.5f;
    private static final float BANNER_TEXT_MARGIN_RIGHT = 2.0f;
    private static final float SUB_PIXEL_OFFSET = 0.2f;
    private static final float ANIMATION_FACTOR_RANGE = 1.0f;
    private static final float ALPHA_UPPER_LIMIT = 1.0f;
    private static final float ALPHA_LOWER_LIMIT = 0.4f;
    private static final float ALPHA_RANGE_LIMIT = ALPHA_UPPER_LIMIT - ALPHA_LOWER_LIMIT;
    private static final float SQUARCLE_CIRCLE_LIMIT = 0.6f;
    private static final float EXTRA_BALL_LOWER_SCALE_LIMIT = 0.3f;
    private static final EntityPaintContext.EmptyImgCallback _imgCallback = new EntityPaintContext.EmptyImgCallback();

    /**
     * Draws a paper clip overlay beside the centered image
     * @param g2D
     * @param ctx
     */
    public static void drawPaperClipOverlay(Graphics2D g2D, EntityPaintContext ctx) {
        final Rectangle imgRect = ctx.getCenteredImageRect();
        GraphicsUtils.drawPaperClip(g2D, imgRect.getX() + 58, imgRect.getCenterY() - 21);
    }

    /**
     * Draw the type overlay only when there isn't a SOUTH_WEST overlay.
     * @param g2D
     * @param ctx
     */
    public static void drawTypeOverlay(Graphics2D g2D, EntityPaintContext ctx) {
        List<EntityOverlay> overlays = ctx.getEntityOverlays();
        if(overlays != null && !overlays.isEmpty()){
            boolean hasSouth = overlays.stream()
                    .map(EntityOverlay::getOverlay)
                    .map(OverlayDescriptor::getPosition)
                    .anyMatch(OverlayDescriptor.Position.SOUTH_WEST::equals);
            // The type icon is left out whenever any overlay sits at SOUTH_WEST.
            if (hasSouth) {
                return;
            }
        }
        final Image overlay = ctx.getTypeImage();
        if (overlay != null) {
            final Rectangle imgRect = ctx.getCenteredImageRect();
            final double overlaySize = IconSize.TINY.getSize();
            final double overlayX = imgRect.getX() - 11;
            final double overlayY = imgRect.getCenterY() - 5.5;
            ImageUtils.drawImageDouble(g2D, overlay, overlayX, overlayY, overlaySize, overlaySize, 1);
        }
    }

    /**
     * Draw the property overlays (beside the entity).
     *
     * If any of the overlays are wider than the entity, the entity is resized.
     * @param g2D
     * @param ctx
     * @return True if the entity was resized.
     */
    public static boolean drawPropertyOverlays(Graphics2D g2D, EntityPaintContext ctx, boolean drawImageTypeOverlay) {
        final List<EntityOverlay> overlays = ctx.getEntityOverlays();
        if(overlays != null && !overlays.isEmpty()){
            // Non-text overlays return 0 from drawOverlayText. If no overlay is text, maxWidth
            // stays tiny and the node is not resized.
            float maxWidth = Float.MIN_VALUE;
            for (EntityOverlay overlay : overlays) {
                if(drawImageTypeOverlay){
                    drawOverlayImage(g2D, overlay);
                }
                drawOverlayColour(g2D, overlay);
                float width = drawOverlayText(g2D, overlay);
                maxWidth = Math.max(maxWidth, width);
            }

            // The node only ever grows here. A requested width at or below the current width
            // leaves the size alone.
            if(maxWidth <= ctx.getWidth()){
                return false;
            }

            ctx.getRealizer().setSizeForce(maxWidth, ctx.getHeight());
            return true;
        }
        return false;
    }

    /**
     * Draw a text overlay.
     * @param g2D
     * @param overlay
     * @return An approximation of the requested width of the node.
     * Use the property overlays to determine the size of the node.
     */
    public static float drawOverlayText(Graphics2D g2D, EntityOverlay overlay) {
        final OverlayDescriptor descriptor = overlay.getOverlay();
        if (!OverlayDescriptor.Type.TEXT.equals(descriptor.getType())) {
            return 0.0f;
        }

        final OverlayDescriptor.Position position = descriptor.getPosition();
        String text = Converter.convertTo(overlay.getValue(), overlay.getProperty().getType());
        if (text == null) {
            return 0.0f;
        }
        final Rectangle rectangle = overlay.getRectangle();

        final Color oldColour = g2D.getColor();
        final Font oldFont = g2D.getFont();

        // Value label font from the node realizer settings
        final Font font =  NodeRealizerSettings.getDefault().getValueLabelFont();
        g2D.setFont(font);

        Integer maxLength = null;

        boolean isWest = isWestOverlay(position);
        if (OverlayDescriptor.Position.NORTH.equals(position) &&
                EntityLabelOptions.isEnabled(EntityLabelMax.NORTH)) {
            maxLength = EntityLabelOptions.getMaxLength(EntityLabelMax.NORTH);
        } else if (isWest
                && EntityLabelOptions.isEnabled(EntityLabelMax.WEST)) {
            maxLength = EntityLabelOptions.getMaxLength(EntityLabelMax.WEST);
        }

        text = text.replace("\n", " ").trim();
        if (maxLength != null) {
            text = StringUtilities.chomp(text, maxLength);
        }

        float width = (float) StringUtilities.getStringWidth(g2D, text);

        final float space = (float) StringUtilities.getStringWidth(g2D, "0") + 2.0f;
        final float height = (float) StringUtilities.getStringHeight(g2D);
        final float xOffset;
        float yOffset;
        // This uses the position's column and the text width against the rectangle width. For
        // example, with column 1, text width 40, rectangle width 16 and space 8, the result is
        // -0.5*24 + 0.07*8 = -11.44.
        xOffset = (position.column - 2.0f) / 2.0f * (width - rectangle.width) + (position.column - 0.93f) * space;
        yOffset = rectangle.height / 2.0f + height / 2.0f - 2;
        // For NORTH the two adjustments cancel to a baseline half a text height below the
        // rectangle top. CENTER and SOUTH put the baseline one text height below the rectangle's
        // bottom.
        if (OverlayDescriptor.Position.NORTH.equals(position)) {
            float padding = 2.0f;
            // Single line of text
            yOffset -= (rectangle.height / 2.0f - padding);
        }
        if (OverlayDescriptor.Position.CENTER.equals(position) || OverlayDescriptor.Position.SOUTH.equals(position))
        {
            yOffset =  rectangle.height + height;
        }

        // Compound assignment to the int fields drops the fraction toward zero, so -11.44 moves by
        // -11.
        rectangle.x += xOffset;
        rectangle.y += yOffset;

        g2D.setColor(NodeRealizerSettings.getDefault().getValueLabelColor());
        g2D.drawString(text, rectangle.x, rectangle.y);
        g2D.setColor(oldColour);
        g2D.setFont(oldFont);

        final float margins = 11.0f;
        // For example, text 40 wide requests 51. A west overlay requests the large icon size plus
        // 102.
        width += margins;
        return (isWest ? IconSize.LARGE.getSize() + (2 * width) : width);
    }

    /**
     * Draw an image overlay.
     * @param g2D
     * @param overlay
     */
    public static void drawOverlayImage(Graphics2D g2D, EntityOverlay overlay) {
        final OverlayDescriptor descriptor = overlay.getOverlay();
        if (!OverlayDescriptor.Type.IMAGE.equals(descriptor.getType())) {
            return;
        }

        String imageUrl = Converter.convertTo(overlay.getValue(), overlay.getProperty().getType());
        // A null or blank image value draws nothing.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return;
        }

        final Image image = ImageFactory.getDefault().getImage(imageUrl, _imgCallback);
        if (image == null) {
            return;
        }

        final Rectangle rectangle = overlay.getRectangle();
        ImageUtils.drawImageDouble(g2D, image, rectangle.x, rectangle.y, rectangle.width, rectangle.height, 1);
    }

    /**
     * Draw a colour overlay.
     * @param g2D
     * @param overlay
     */
    public static void drawOverlayColour(Graphics2D g2D, EntityOverlay overlay) {
        final OverlayDescriptor descriptor = overlay.getOverlay();
        if (!OverlayDescriptor.Type.COLOUR.equals(descriptor.getType())) {
            return;
        }

        final Class type = overlay.getProperty().getType();
        Color colour = null;
        try {
            // This is true for a Color property type and for any supertype of Color.
            if (type.isAssignableFrom(Color.class)) {
                colour = (Color) Converter.convert(overlay.getValue(), Color.class);
            }
            else if (type == String.class) {
                final String colourNotation = Converter.convertTo(overlay.getValue(), type);
                // Only "#rrggbb" is parsed as hex, and the mask keeps 24 bits. Any other string is
                // looked up by web colour name, and an unknown name leaves colour null.
                if (colourNotation.length() == 7 && colourNotation.startsWith("#")) {
                    final int rgb = Integer.parseInt(colourNotation.substring(1), 16) & 0x00ffffff;
                    colour = new Color(rgb);
                }
                else {
                    final WebColour webColour = WebColour.lookup(colourNotation);
                    if (webColour != null) {
                        colour = webColour.getColor();
                    }
                }
            }
            else if (type == int.class) {
                final Integer rgb = (Integer) overlay.getValue();
                colour = new Color(rgb);
            }
        }
        catch (Exception ex) {
            //invalid color
        }

        // Failed conversions or parsing are swallowed above and end here, so nothing is drawn.
        if (colour == null) {
            return;
        }

        final Rectangle rectangle = overlay.getRectangle();
        final GraphicsConfig config = new GraphicsConfig(g2D);

        try {
            final Ellipse2D.Double circle = new Ellipse2D.Double(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            g2D.setColor(colour);
            g2D.fill(circle);
            g2D.setStroke(new BasicStroke(0.8f));
            g2D.setColor(colour.darker().darker());
            g2D.draw(circle);
        } catch (Exception e) {} // DO NOTHING
        finally {
            // This runs even if painting throws, so the stroke and colour set here do not carry
            // over into later painting.
            config.restore();
        }
    }

    /**
     * Draw the collection node background and frame around the combined images.
     * @param g2D
     * @param ctx
     * @return The frame rectangle.
     */
    public static Rectangle2D drawCollectionNodeFrame(Graphics2D g2D, EntityPaintContext ctx, float factor, boolean isBulging) {
        Insets i = new Insets(4, 8, 4, 8);

        final Rectangle imgRect;
        final Rectangle[] r = ctx.getCenteredImageCollectionsRectArray();
        imgRect = new Rectangle();
        // The array holds at least three cells laid out as a grid with 2 units between cells. For
        // example, 24x24 cells give a 50x50 block.
        imgRect.setRect(r[0].getX(), r[0].getY(), r[0].getWidth() + r[1].getWidth() + 2, r[0].getHeight() + r[2].getHeight() + 2);

        // A 50x50 block at (100,100) gives a frame at x 91.4, y 96, width 66, height 58.
        final Rectangle2D rect = new Rectangle2D.Double(imgRect.getX() - 0.6 - i.left, imgRect.getY() - i.top,
                imgRect.getWidth() + i.left + i.right, imgRect.getHeight() + i.top + i.bottom);

        final Shape shape;
        float squarcleFactor = getSquarcleFactor(factor);
        if(isBulging){
            shape = GraphicsUtils.getSquarcle(squarcleFactor, rect);
        }
        else{
            shape = GraphicsUtils.getSquarcleCollapse(squarcleFactor, rect);
        }

        final GraphicsConfig config = new GraphicsConfig(g2D);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        config.setAntialiasing(true);

        g2D.setPaint(UIManager.getLookAndFeelDefaults().getColor("graph-collection-background-color"));
        g2D.fill(shape);
        g2D.setColor(UIManager.getLookAndFeelDefaults().getColor("graph-collection-selection-icon-background-color"));
        g2D.setStroke(new BasicStroke(RoundRectHotSpotPainter.getStrokeWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        g2D.draw(shape);
        config.restore();
        return rect;
    }

    /**
     *
     * Draw the number of items in the collection in a tab centered above the frame
     * @param g2D
     * @param ctx
     * @param rect
     */
    public static void drawCollectionNodeFrameTab(Graphics2D g2D, EntityPaintContext ctx, Rectangle2D rect) {
        final Font oldFont = g2D.getFont();

        // Take font from the node realizer settings but always render in bold font
        final NodeRealizerSettings settings = NodeRealizerSettings.getDefault();
        final Font baseFont = settings.getValueLabelFont();
        final Font labelFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize());

        g2D.setFont(labelFont);
        final String countString = getCollectionCountString(ctx);
        final double fontWidth = Math.ceil(StringUtilities.getStringWidth(g2D, countString));
        final int fontHeight = g2D.getFont().getSize();
        final int xMargin = 8;
        // The tab, text width plus 8 on each side, is centred horizontally on the frame.
        final double xOffset = rect.getX() + rect.getWidth() / 2d - fontWidth / 2d - xMargin;
        final double yExtraFontOffset = 4.0;
        final double yOffset = rect.getY() - fontHeight - yExtraFontOffset;
        g2D.translate(xOffset, yOffset);
        // The tab is the font size plus 4.2 tall and starts font size plus 4 above the frame, so
        // its bottom edge overlaps the frame top by 0.2.
        final Rectangle2D rect2 = new Rectangle2D.Double(0, 0, fontWidth + (xMargin * 2), fontHeight + yExtraFontOffset + SUB_PIXEL_OFFSET);

        g2D.setColor(UIManager.getLookAndFeelDefaults().getColor("graph-collection-selection-icon-background-color"));
        g2D.fill(rect2);
        g2D.setColor(UIManager.getLookAndFeelDefaults().getColor("graph-collection-label-value-color"));
        g2D.drawString(countString, xMargin, fontHeight);
        // The translation must be undone here because it was applied to the caller's graphics, not
        // to a copy.
        g2D.translate(-xOffset, -yOffset);
        g2D.setFont(oldFont);
    }

    /**
     * Returns the count label of a collection node, prefixed with the
     * number of selected entities when the collection has a selection
     * @param ctx
     * @return String for the count label
     */
    private static String getCollectionCountString(EntityPaintContext ctx) {
        String countString = "";
        final LightweightEntityRealizer realizer = ctx.getRealizer();
        final GraphID graphID = realizer.getGraphEntity().getGraphID();
        final EntityID entityID = realizer.getGraphEntity().getID();
        final GraphSelection selection = GraphSelection.forGraph(graphID);
        // The result is "3/120" when three selected entities fall in the collection, or "0/120"
        // when the graph has a selection but none of it is here. It is plain "120" when the
        // collection's selection state is NO or the graph has no selection.
        if(CollectionNodeUtils.getSelectionState(realizer) != SelectionState.NO){
            if(selection.hasSelection()){
                int selectedModelEntityCount = selection.getSelectedModelEntities(entityID).size();
                if(selectedModelEntityCount > 0){
                    countString = StringUtilities.countToString(selectedModelEntityCount) + "/";
                }
                else {
                    countString = "0/";
                }
            }
        }
        countString += StringUtilities.countToString(ctx.getCollectionNodeInfo().getEntityCount());
        return countString;
    }

    /**
     * Draw the node banner (background, icon and title text followed by the count).
     * @param g2D
     * @param ctx
     */
    public static void drawCollectionNodeBanner(Graphics2D g2D, EntityPaintContext ctx, float x, float y, float width, float height, float factor) {
        // Only the background fades, and the alpha is reset before the image and text, so those
        // stay fully opaque.
        setupAlphaComposite(g2D, factor, ctx);     //From animation
        final double zoom = GraphicsUtils.getZoom(g2D);
        drawBannerBackground(g2D, x, y, width, height, zoom);
        resetAlphaComposite(g2D, factor);    //From animation
        final float imgRectSideLength = height;
        drawBannerImage(g2D, ctx, x, y, imgRectSideLength);
        drawBannerText(g2D, ctx, x, y, width, imgRectSideLength, zoom);
    }

    public static void drawBannerBackground(Graphics2D g2D, float x, float y, float width, float height, double zoom){
        // The overlap grows as zoom shrinks: about 0.63 at zoom 1 and 1.27 at zoom 0.5.
        float subPixelOffset = SUB_PIXEL_OFFSET / (float)zoom * 4.75f;
        subPixelOffset /= 1.5f;

        g2D.setColor(UIManager.getLookAndFeelDefaults().getColor("graph-collection-selection-icon-background-color"));
        // The fill grows left, right and upward, but the bottom edge stays at y + height.
        g2D.fill(new Rectangle2D.Double(x - subPixelOffset, y - subPixelOffset, width + (2 * subPixelOffset), height + subPixelOffset));
    }

    /**
     * Draw node image in the banner rect
     * @param g2D
     * @param ctx
     * @param x
     * @param y
     * @param imgRectSideLength
     */
    public static void drawBannerImage(Graphics2D g2D, EntityPaintContext ctx, float x, float y, float imgRectSideLength){
        float imgMargin = 1.0f;
        float imgSize = imgRectSideLength - imgMargin * 2;
        final Image image = ctx.getImage();

        Dimension d = ImageUtils.calcScaledSize(image, imgSize);

        ImageUtils.drawImageDouble(g2D, image, x + imgMargin, y + imgMargin, d.getWidth(), d.getHeight(), 1);
    }

    /**
     * Draw node text to the right of the image in the banner
     * @param g2D
     * @param ctx
     * @param x
     * @param y
     * @param width
     * @param imgRectSideLength
     * @param zoom
     */
    public static void drawBannerText(Graphics2D g2D, EntityPaintContext ctx, float x, float y, float width, float imgRectSideLength, double zoom){
        final float textXOffset = imgRectSideLength + BANNER_IMG_TEXT_GAP;
        Font font = new JLabel().getFont();
        float fontSize = 9f;
        font = new Font(font.getFamily(), Font.BOLD, (int) fontSize);
        font = font.deriveFont(fontSize);
        g2D.setFont(font);
        g2D.setColor(UIManager.getLookAndFeelDefaults().getColor("7-white"));
        String typeDisplayName = ctx.getTypeDisplayName();
        String countStr = " (" + getCollectionCountString(ctx) + ")";
        // For example, a width of 100, a height of 15, a count 20 wide and zoom 1 leave 100 - 15.5
        // - 20 - 4 = 60.5. Only the name is truncated, so the count always shows in full.
        double displayNameWidth = width - textXOffset - Math.ceil(StringUtilities.getStringWidth(g2D, countStr)) - (BANNER_TEXT_MARGIN_RIGHT * (1 + (1 / zoom)));
        FontMetrics fm = g2D.getFontMetrics();
        float displayNameHeight = fm.getAscent() + fm.getDescent();
        typeDisplayName = StringUtilities.truncate(g2D, typeDisplayName, displayNameWidth, displayNameHeight);
        typeDisplayName += countStr;
        // The baseline always moves down 11, whatever the banner height is.
        y += fontSize + (15.0f - fontSize) / 2 - 1;
        g2D.drawString(typeDisplayName, x + textXOffset, y);
    }

    /**
     * Returns the animation factor and change type of the realizer's entity,
     * taken from the animator settings of its graph.
     *
     * The factor and change type are -1 when no animation is running.
     * @param ctx
     * @return
     */
    public static Map<String, Object> getAnimationFactorAndChangeType(EntityPaintContext ctx) {
        final LightweightEntityRealizer realizer = ctx.getRealizer();
        return getAnimationFactorAndChangeType(realizer);
    }

    /**
     * Returns the animation factor and change type of the realizer's entity,
     * taken from the animator settings of its graph.
     *
     * The factor and change type are -1 when no animation is running.
     * @param realizer
     * @return
     */
    public static Map<String, Object> getAnimationFactorAndChangeType(LightweightEntityRealizer realizer) {
        final Map<String, Object> changes = new HashMap<>();
        // The defaults of -1 are returned when the graph is gone, has no view, is zoomed below
        // 0.1, has no running animator, or the clock has not advanced. In each of those cases
        // mustAnimate is false for callers.
        changes.put("factor", -1.0f);
        changes.put("changeType", -1);

        final GraphEntity graphEntity = realizer.getGraphEntity();
        final GraphID graphID = graphEntity.getGraphID();
        if (ElneroGraphManager.exists(graphID)) {
            final SA graph2D = GraphViewManager.getDefault().getViewGraph(graphID);
            if (graph2D != null) {
                U view = (U) graph2D.ñ();
                if (!(view.getZoom() < 0.1)) {
                    final Map graphAnimatorSettingsMap = GraphAnimatorSettings.getDefault(graphID).getGraphAnimatorSettingsMap();
                    if (graphAnimatorSettingsMap != null) {
                        final MainEntityPainterAnimatorRegistry.AnimatorSettings animatorSettings = (MainEntityPainterAnimatorRegistry.AnimatorSettings) graphAnimatorSettingsMap.get(graphEntity.getID());
                        if (animatorSettings != null && animatorSettings.isAnimatorRunning()) {
                            final long startTimeMillis = animatorSettings.getStartMillis();
                            final long deltaMillis = System.currentTimeMillis() - startTimeMillis;
                            if (deltaMillis > 0) {
                                // The animation lasts 650 ms: 325 ms gives 0.5, and anything from
                                // 650 ms on stays at 1.0.
                                float factor = (float)deltaMillis / 650.0f;
                                factor = (float) (factor < 0.0 ? 0.0 : factor);
                                factor = (float) (factor > 1.0 ? 1.0 : factor);
                                changes.put("factor", factor);
                                changes.put("changeType", animatorSettings.getChangeType());
                            }
                        }
                    }
                }
            }
        }
        return changes;
    }

    /**
     * Update the alpha on the Graphics2D of the node.
     *
     * Used for The entity fade animation.
     * @param g2D
     * @param factor
     * @param ctx
     */
    public static void setupAlphaComposite(Graphics2D g2D, float factor, EntityPaintContext ctx) {
        final LightweightEntityRealizer realizer = ctx.getRealizer();
        setupAlphaComposite(g2D, factor, realizer);
    }

    /**
     * Update the alpha on the Graphics2D of the node.
     *
     * Used for The entity fade animation.
     * @param g2D
     * @param factor
     * @param realizer
     */
    public static void setupAlphaComposite(Graphics2D g2D, float factor, LightweightEntityRealizer realizer) {
        if(mustAnimate(factor)){
            // There are four fade segments over the animation. Even segments fade from 1.0 down to
            // 0.4 and odd segments rise from 0.4 back to 1.0. For example, factor 0.3 gives
            // numFades about 1.2, a fraction of 0.2 scaled to 0.12, and an odd segment, so alpha
            // is about 0.52. Factor 1.0 gives numFades 4 and alpha 1.0.
            final float numFades = factor * 4;
            float numFadesFrac = numFades - (int)numFades;// fractional part (float) 0 to 1
            numFadesFrac *= ALPHA_RANGE_LIMIT;
            numFadesFrac = numFadesFrac < 0.0f ? 0.0f : numFadesFrac;
            numFadesFrac = numFadesFrac > ALPHA_RANGE_LIMIT ? ALPHA_RANGE_LIMIT : numFadesFrac;
            final float alpha = (((int)numFades % 2) == 0) ? (ALPHA_UPPER_LIMIT - numFadesFrac) : numFadesFrac + ALPHA_LOWER_LIMIT;

            g2D.setComposite(AlphaComposite.SrcOver.derive(alpha));
        }
    }

    /**
     * Reset the alpha on the G2D.
     *
     * This should be called when the node should be drawn at 100% alpha.
     * Used for The entity fade animation.
     * @param g2D
     * @param factor The factor relative to the animation start 0.0f->1.0f
     */
    public static void resetAlphaComposite(Graphics2D g2D, float factor) {
        if(mustAnimate(factor)){
            g2D.setComposite(AlphaComposite.SrcOver);
        }
    }

    /**
     * Lerps a value between 0.0f and SQUARCLE_CIRCLE_LIMIT using the passed in factor
     * Used to get the squarcle factor of the collection node frame
     * @param factor The factor relative to the animation start 0.0f->1.0f
     * @return
     */
    private static float getSquarcleFactor(float factor){
        float factorReturn = 0.0f;
        // This is a triangle wave over the animation: 0 at factor 0, rising to 0.6 as factor nears
        // 0.5, and back to 0 at factor 1.0. Factor 0.25 and factor 0.75 both give 0.3. When not
        // animating it returns 0.
        if(mustAnimate(factor)){
            factorReturn = factor * 2;
            float factorReturnFrac = factorReturn - (int)factorReturn;
            factorReturnFrac *= SQUARCLE_CIRCLE_LIMIT;
            factorReturnFrac = factorReturnFrac < 0.0f ? 0.0f : factorReturnFrac;
            factorReturnFrac = factorReturnFrac > SQUARCLE_CIRCLE_LIMIT ? SQUARCLE_CIRCLE_LIMIT : factorReturnFrac;
            factorReturn = (((int)factorReturn % 2) == 0) ? factorReturnFrac : SQUARCLE_CIRCLE_LIMIT - factorReturnFrac;
        }
        return factorReturn;
    }

    /**
     * Lerps a value between 0.0f and 1.0f
     * Used for entity rotation
     * @param factor
     * @return
     */
    private static float getRotationThetaFactor(float factor){
        float factorReturn = 0.0f;
        // This is a triangle wave with peak 1.0. It is 0 at factor 0, near 1.0 at factor 0.5 and 0
        // at factor 1.0. The caller multiplies it by PI/4, so the grid swings out to 45 degrees
        // and back.
        if(mustAnimate(factor)){
            factorReturn = factor * 2;
            float factorReturnFrac = factorReturn - (int)factorReturn;
            factorReturnFrac = factorReturnFrac < 0.0f ? 0.0f : factorReturnFrac;
            factorReturnFrac = factorReturnFrac > 1.0f ? 1.0f : factorReturnFrac;
            factorReturn = (((int)factorReturn % 2) == 0) ? factorReturnFrac : 1.0f - factorReturnFrac;
        }

        return factorReturn;
    }

    /**
     * Lerps a value between 0.0f and 1.0f
     * Used for entity child images
     * @param factor
     * @return
     */
    private static float getBulgeOrCollapseImagesFactor(float factor){
        float factorReturn = 0.0f;
        // This is the same triangle wave as the rotation. The bulge steps are largest near factor
        // 0.5 and back to zero at the start and end.
        if(mustAnimate(factor)){
            factorReturn = factor * 2;
            float factorReturnFrac = factorReturn - (int)factorReturn;
            factorReturnFrac = factorReturnFrac < 0.0f ? 0.0f : factorReturnFrac;
            factorReturnFrac = factorReturnFrac > 1.0f ? 1.0f : factorReturnFrac;
            factorReturn = (((int)factorReturn % 2) == 0) ? factorReturnFrac : 1.0f - factorReturnFrac;
        }

        return factorReturn;
    }

    /**
     * Lerps a value between EXTRA_BALL_LOWER_SCALE_LIMIT and 1.0f
     * Used for animating the size of the center ball for collections
     * @param factor The factor relative to the animation start 0.0f->1.0f
     * @return
     */
    private static float getExtraBallScaleFactor(float factor, boolean isBulging){
        float factorReturn = 1.0f;
        // While bulging, the scale shrinks from 1.0 to 0.3, and factor 0.5 gives 0.65. While
        // collapsing, it grows from 0.3 to 1.0. Outside an animation the ball keeps full size.
        if(mustAnimate(factor)){
            factorReturn = factor;
            factorReturn *= 0.7f;
            factorReturn = factorReturn < 0.0f ? 0.0f : factorReturn;
            factorReturn = factorReturn > 0.7f ? 0.7f : factorReturn;
            if(isBulging){
                factorReturn = 1.0f - factorReturn;
            }
            else{
                factorReturn += EXTRA_BALL_LOWER_SCALE_LIMIT;
            }
        }
        return factorReturn;
    }

    /**
     * Lerps a value between 0.0f and 1.0f
     * Used for animating the y position of the center ball for collections
     * @param factor The factor relative to the animation start 0.0f->1.0f
     * @return
     */
    private static float getExtraBallYPosFactor(float factor, boolean isBulging){
        float factorReturn = 1.0f;
        float overshootScale = 1.7f;
        // With the 1.7 multiplier the bulging ball reaches 0 at factor of about 0.59 and stays
        // there. When collapsing, the 0.4 shift holds the result at 0 until factor is about 0.24,
        // and it reaches 1.0 near factor 0.82. Outside an animation the result is 1.0.
        if(mustAnimate(factor)){
            factorReturn = factor * overshootScale;
            if(isBulging){
                factorReturn = factorReturn < 0.0f ? 0.0f : factorReturn;
                factorReturn = factorReturn > 1.0f ? 1.0f : factorReturn;
                factorReturn = 1.0f - factorReturn;
            }
            else{
                factorReturn -= 0.4f;
                factorReturn = factorReturn < 0.0f ? 0.0f : factorReturn;
                factorReturn = factorReturn > 1.0f ? 1.0f : factorReturn;
            }
        }

        return factorReturn;
    }

    /**
     * Clean the node to prevent drawing artifacts during animations.
     *
     * Simply draw a white rect over the node bounds if required.
     *
     * @param g2D
     * @param factor The factor relative to the animation start 0.0f->1.0f
     * @param ctx
     */
    public static void cleanForAnimation(Graphics2D g2D, float factor, EntityPaintContext ctx) {
        LightweightEntityRealizer realizer = ctx.getRealizer();
        cleanForAnimation(g2D, factor, realizer);
    }

    /**
     * Clean the node to prevent drawing artifacts during animations.
     *
     * Simply draw a white rect over the node bounds if required.
     *
     * @param g2D
     * @param factor The factor relative to the animation start 0.0f->1.0f
     * @param realizer
     */
    public static void cleanForAnimation(Graphics2D g2D, float factor, LightweightEntityRealizer realizer) {
        // The white fill is only drawn while animating and only for unselected nodes.
        if (mustAnimate(factor) && !realizer.isSelected()) {
            g2D.setColor(Color.white);
            final Shape rect = new Rectangle2D.Double(realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
            g2D.fill(rect);
        }
    }

    /**
     * Draw the sample text lines of a collection node, each underlined by a separator line.
     * @param g2D
     * @param ctx
     * @param x
     * @param y
     * @param width
     * @param zoom
     */
    public static void drawCollectionNodeSampleList(Graphics2D g2D, EntityPaintContext ctx, float x, float y, float width, double zoom) {
        final CollectionNodeRenderInfo collectionNodeInfo = ctx.getCollectionNodeInfo();
        final Font font = new JLabel().getFont();
        float fontSize = 5.0f;
        g2D.setFont(font.deriveFont(fontSize));
        g2D.setColor(Color.darkGray);
        g2D.setStroke(new BasicStroke(0.2f));
        java.util.List<String> bgText = collectionNodeInfo.getBgText();
        float topMargin = fontSize / 3.0f;
        // The first baseline sits about 6.67 below y, and each further line is 6.4 lower. Each
        // separator runs 1.2 below its baseline.
        float textY = y + fontSize + topMargin;
        float textXMargin = 2f;
        for (String text : bgText) {
            // At zoom 1 the text is limited to width - 12, and the margin grows as zoom shrinks.
            text = StringUtilities.truncate(g2D, text, width - (textXMargin * 2 * (2 + (1 / zoom))), fontSize);
            g2D.drawString(text, x + textXMargin, textY);
            //lines
            g2D.draw(new Line2D.Double(x, textY + 1.2f, x + width, textY + 1.2f));
            textY += fontSize + 1.4f;
        }
    }

    /**
     * Draws the image of the entity in the centered image rect, shifted upwards
     * @param g2D
     * @param ctx Context for the entity
     */
    public static void drawCenteredImage(Graphics2D g2D, EntityPaintContext ctx) {
        final Image image = ctx.getImage();
        final Rectangle rect = ctx.getCenteredImageRect();
        ImageUtils.drawImageDouble(g2D, image, rect.getX(), rect.getY() - 15, rect.getWidth(), rect.getHeight(), 1);
    }

    /**
     * Draw the images for a collection node when in combined state
     * Handles the possibility that there is no image and uniform colored balls are to be drawn
     * @param factor
     * @param g2D
     * @param ctx
     * @param bulgeOrCollapseImages
     * @param drawAndAnimateExtraBall
     * @param animateRotate
     * @param drawEntityImages
     * @param isBulging
     */
    public static void drawCollectionsImages(Graphics2D g2D, EntityPaintContext ctx, float factor, boolean isBulging, boolean animateRotate, boolean drawEntityImages, boolean bulgeOrCollapseImages, boolean drawAndAnimateExtraBall) {
        final Image image = ctx.getImage();
        final Rectangle imgRect;
        final Rectangle[] r = ctx.getCenteredImageCollectionsRectArray();
        if(mustAnimate(factor)){
            imgRect = new Rectangle();
            imgRect.setRect(r[0].getX(), r[0].getY(), r[0].getWidth() + r[1].getWidth() + 2, r[0].getHeight() + r[2].getHeight() + 2);
            float scale = 1.7f;
            // Only the width and height of this image are used, to size the child graphics area.
            BufferedImage imageCombinedRotated = new BufferedImage((int)((float)imgRect.width * scale), (int)((float)imgRect.height * scale), BufferedImage.TYPE_INT_ARGB);
            double xOffset = ((double)imageCombinedRotated.getWidth() - (double)imgRect.width) / 2.0;
            double yOffset = ((double)imageCombinedRotated.getHeight() - (double)imgRect.height) / 2.0;
            // The child graphics starts at the top-left of an area 1.7 times the 2x2 grid, centred
            // on the grid and clipped to it. That leaves room for the 45 degree rotation and the
            // outward bulge steps. For example, a 50x50 grid gives an 85x85 area with offsets of
            // 17.5. The origin is truncated to int.
            Graphics2D g2DNew = (Graphics2D)g2D.create((int)(r[0].getX() - xOffset), (int)(r[0].getY() - yOffset), imageCombinedRotated.getWidth(), imageCombinedRotated.getHeight());
            // The transform calls below apply to points in reverse order. A node-space point is
            // first shifted by (xOffset - r[0].x, yOffset - r[0].y) and then rotated about the
            // centre of the child area. Combined with the origin passed to create, r[0] lands back
            // on its unrotated position, so everything below draws in node coordinates.
            AffineTransform transform = new AffineTransform();
            transform.setToIdentity();
            if(animateRotate){
                float thetaFactor = getRotationThetaFactor(factor);
                double theta = (Math.PI / 4.0) * (double)thetaFactor;
                transform.rotate(theta, (double)imageCombinedRotated.getWidth() / 2, (double)imageCombinedRotated.getHeight() / 2);
            }
            transform.translate(-r[0].getX(), -r[0].getY());
            transform.translate(xOffset, yOffset);
            g2DNew.transform(transform);

            final Rectangle[] r2 = new Rectangle[4];
            if (bulgeOrCollapseImages) {
                float bulgeOrCollapseImagesFactor = getBulgeOrCollapseImagesFactor(factor);
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 2; col++) {
                        final int i = row * 2 + col;
                        double stepX, stepY;
                        if(isBulging){
                            // While bulging, the left column and top row step left and up and the
                            // others step right and down, so the cells spread out. Collapsing uses
                            // the opposite signs. The largest step is a quarter of the offset, for
                            // example 4.375 for a 50-wide grid.
                            stepX = (-1 + ((col % 2) * 2)) * (xOffset / 4.0) * bulgeOrCollapseImagesFactor;
                            stepY = (-1 + ((row % 2) * 2)) * (yOffset / 4.0) * bulgeOrCollapseImagesFactor;
                        }
                        else{
                            stepX = (1 - ((col % 2) * 2)) * (xOffset / 4.0) * bulgeOrCollapseImagesFactor;
                            stepY = (1 - ((row % 2) * 2)) * (yOffset / 4.0) * bulgeOrCollapseImagesFactor;
                        }
                        r2[i] = new Rectangle();
                        r2[i].setRect(r[i].getX() + stepX, r[i].getY() + stepY, r[i].getWidth(), r[i].getHeight());
                    }
                }
            }


            g2DNew.setColor(ctx.getTypeColor());
            final Ellipse2D.Double circle = new Ellipse2D.Double();
            for(int i = 0;i < 4;i++){
                if(drawEntityImages){
                    if(!bulgeOrCollapseImages){
                        ImageUtils.drawImageDouble(g2DNew, image, r[i].getX(), r[i].getY(), r[i].getWidth(), r[i].getHeight(), 1);
                    }
                    else{
                        ImageUtils.drawImageDouble(g2DNew, image, r2[i].getX(), r2[i].getY(), r[i].getWidth(), r[i].getHeight(), 1);
                    }
                }
                else{
                    if(!bulgeOrCollapseImages){
                        circle.setFrame(r[i]);
                    }
                    else{   // Animated ball positions
                        circle.setFrame(r2[i]);
                    }
                    g2DNew.fill(circle);
                }
            }

            if(drawAndAnimateExtraBall){
                Rectangle r3 = new Rectangle();
                float scaleFactor = getExtraBallScaleFactor(factor, isBulging);
                double newWidth = r[0].getWidth() * scaleFactor;
                double newHeight = r[0].getHeight() * scaleFactor;
                float extraBallYPosFactor = getExtraBallYPosFactor(factor, isBulging);
                // The ball is centred on the gap between the cells and lifted by up to half the
                // node height minus half a cell height, scaled by the y factor.
                r3.setRect(r[1].getX() - 1 -(newWidth / 2.0), (r[2].getY() - 1 -(newHeight / 2.0) - ((ctx.getHeight() / 2.0f)-(r[0].getHeight() / 2.0)) * extraBallYPosFactor), newWidth, newHeight);
                circle.setFrame(r3);
                g2DNew.fill(circle);
                // The fill uses the type colour set earlier, and only the outline is drawn in this
                // colour.
                g2DNew.setColor(UIManager.getLookAndFeelDefaults().getColor("7-white"));
                g2DNew.draw(circle);
            }

            // Disposing the child graphics leaves the caller's graphics state untouched.
            g2DNew.dispose();
        }
        else{
            // Draw the four images without animation
            for(int i = 0;i < 4;i++){
                // Without animation the flags are ignored, and the four images are always drawn at
                // their plain cells.
                ImageUtils.drawImageDouble(g2D, image, r[i].getX(), r[i].getY(), r[i].getWidth(), r[i].getHeight(), 1);
            }
        }
    }

    public static boolean mustAnimate(float factor){
        // Only negative factors mean no animation, so 0.0 counts as animating. NaN also returns
        // true here.
        return !(factor < 0.0f);
    }

    /**
     * Draw collection node background
     * Fills the realizer bounds, grown by the insets, with the collection background colour
     * @param g2D
     * @param nr
     * @param i
     */
    public static void drawCollectionNodeBackground(Graphics2D g2D, BA nr, Insets i) {
        g2D.setPaint(UIManager.getLookAndFeelDefaults().getColor("graph-collection-background-color"));
        g2D.fill(new Rectangle2D.Double((float)nr.getX() - i.left, (float)nr.getY() - i.top,
                (float)nr.getWidth() + i.left + i.right, (float)nr.getHeight() + i.top + i.bottom));
    }

    private static boolean isWestOverlay(OverlayDescriptor.Position position) {
        return OverlayDescriptor.Position.NORTH_WEST.equals(position)
                || OverlayDescriptor.Position.WEST.equals(position)
                || OverlayDescriptor.Position.SOUTH_WEST.equals(position);
    }

}
