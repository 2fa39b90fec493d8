/*
 * Paints entity nodes on the 2D graph view and sets their size and label positions. paint takes
 * one of two paths. Collection nodes are drawn by zoom band: far zoom gets an animated frame and
 * images through drawFarZoom, middle zoom gets a background, a sample list and a banner, and deep
 * zoom gets only the banner. Other nodes get a centred image, drawn translucent while flashing or
 * animating, and then optional overlays. updateSize computes the node size first, then places the
 * pin, notes and bookmark labels relative to that width. Overlay switches are static and are
 * reread from preferences when more than three seconds have passed since the last read.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.bulenkov.iconloader.util.GraphicsConfig;
import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformMessageCache;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeRenderInfo;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeUtils;
import com.dalnono.elnero.ui.graph.view2d.EntityNodePainter;
import com.dalnono.elnero.ui.graph.view2d.EntityRealizerConstants;
import com.dalnono.elnero.ui.graph.view2d.EntitySloppyPainter;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbPreferences;

import dalrarel.A.J.BA;
import dalrarel.A.J.gB;
import dalrarel.A.J.q;

public class MainEntityPainter extends AbstractEntityPainter {
    private static final Logger LOG = Logger.getLogger(MainEntityPainter.class.getName());

    public static final String NAME = "Main";
    public static final String DISPLAY_NAME = "Graph View";
    public static final String BALL_VIEW_NAME = "BallView";
    private static final String ICON = "com/dalnono/elnero/ui/graph/resources/MainView.png";

    public static final float BANNER_HEIGHT = 15.0f;
    public static final float OUTER_MARGIN_X = 0.0f;
    public static final float OUTER_MARGIN_Y = 0.0f;

    /**
     * drawFarZoom shifts the graphics down by this amount before drawing and shifts it back by the
     * same amount at the end.
     */
    public static final double Y_CENTRE_OFFSET = 6.0d; // vertical offset applied while drawing far-zoom collection nodes

    private final EntitySloppyPainter _sloppyPainter;
    private final RoundRectHotSpotPainter _hotSpotPainter;
    /**
     * Static, so every painter instance shares it; starting at 0 makes the first paint always read
     * the preferences.
     */
    private static long _lastUpdate = 0;
    /**
     * These three cached switches are filled by updateOverlayProperties and read on each
     * non-collection paint.
     */
    private static boolean _paintTypeOverlay;
    private static boolean _paintAttachmentsOverlay;
    private static boolean _paintImageTypeOverlay;

    public MainEntityPainter() {
        super(NAME, DISPLAY_NAME, ICON, 10);
        _sloppyPainter = new EntitySloppyPainter();
        _hotSpotPainter = new RoundRectHotSpotPainter();
    }

    @Override
    public boolean isCollectionNodeEditorEnabled() {
        return true;
    }

    @Override
    public void onGraphPaintStart(GraphID graphID, Collection<BA> nodeRealizersToPaint, Collection<q> edgeRealizersToPaint) {
        LOG.fine("Paint start");
        // The base class handles graph paint start before the sloppy painter is reset for this
        // pass.
        super.onGraphPaintStart(graphID, nodeRealizersToPaint, edgeRealizersToPaint);
        _sloppyPainter.onPaintStart();
    }

    @Override
    public void paintSloppy(Graphics2D g2D, LightweightEntityRealizer realizer, boolean paintAnimations)
            throws Exception {

        LOG.log(Level.FINE, "{0} paint sloppy", realizer.getGraphEntity());
        _sloppyPainter.setPaintAnimations(paintAnimations);
        _sloppyPainter.paintSloppy(realizer, g2D);
    }

    @Override
    public void paint(Graphics2D g2D, EntityPaintContext ctx) throws Exception {

        LOG.log(Level.FINE, "{0} paint normal", ctx.getRealizer().getGraphEntity());
        GraphicsUtil.setupTextAntialiasing(g2D, null);

        // The map carries the keys "factor" and "changeType". Both unboxing casts below need both
        // keys, because a missing key would throw NullPointerException.
        Map changes = MainPaintUtils.getAnimationFactorAndChangeType(ctx);
        float animationFactor = (Float) changes.get("factor");
        int animationChangeType = (Integer) changes.get("changeType");

        if (ctx.isCollectionNode()) {
            // special handling depending on the zoom level
            double zoom = getZoom();
            // With optimizations off, far-zoom drawing is used at any zoom; for example, zoom 1.5
            // still goes to drawFarZoom.
            if (!isOptimizationsEnabled() || isFarZoom(zoom)) {

                // draw the node differently when zoomed far out
                drawFarZoom(g2D, ctx, animationFactor, animationChangeType);

            } else if (isMiddleZoom(zoom) || isDeepZoom(zoom)) {

                // middle or deep zoom: draw the banner and, for middle zoom, the list of sample nodes
                float bannerX = ctx.getX() - OUTER_MARGIN_X;
                // With both margins at 0, the banner starts at the node's own corner.
                float bannerY = ctx.getY() - OUTER_MARGIN_Y;
                // The margin is added once to the width, so the banner is as wide as the node when
                // margins are 0.
                float bannerWidth = ctx.getWidth() + OUTER_MARGIN_X;

                LightweightEntityRealizer nr = ctx.getRealizer();

                if (isMiddleZoom(zoom)) {
                    // middle zoom - draw a whole square for the list of sample child nodes
                    MainPaintUtils.drawCollectionNodeBackground(g2D, nr, new Insets(0, 0, 0, 0));
                    // The sample list starts BANNER_HEIGHT below the top, so it sits under the
                    // banner drawn next.
                    MainPaintUtils.drawCollectionNodeSampleList(g2D, ctx, ctx.getX(), ctx.getY() + BANNER_HEIGHT, ctx.getWidth(), zoom);
                }

                // draw the banner
                MainPaintUtils.drawCollectionNodeBanner(g2D, ctx, bannerX, bannerY, bannerWidth, BANNER_HEIGHT, animationFactor);

                // draw the border for unselected nodes
                SelectionState selectionState = CollectionNodeUtils.getSelectionState(nr);
                // Only unselected nodes get this plain border.
                if (selectionState == SelectionState.NO) {
                    RoundRectHotSpotPainter.paintBorder(nr, g2D, new Insets(0, 0, 0, 0), false, null);
                }

            }

        } else { // non-collection nodes

            LightweightEntityRealizer realizer = ctx.getRealizer();
            ZoomAndFlasher zoomFlasherInstance = ZoomAndFlasher.instance();
            // A node is flashing when its realizer equals the one currently held by
            // ZoomAndFlasher.
            boolean entityIsFlashing = realizer.equals(zoomFlasherInstance.getRealizer());

            if (entityIsFlashing) {
                // While the flash colour is shown, the image is drawn at 40% opacity.
                if (zoomFlasherInstance.isShowEntityFlashColour()) {
                    // draw translucent while the flash colour is shown
                    g2D.setComposite(AlphaComposite.SrcOver.derive(0.4f));
                }

                MainPaintUtils.drawCenteredImage(g2D, ctx);

                // The flag is checked again so the composite is reset only on the path that
                // changed it.
                if (zoomFlasherInstance.isShowEntityFlashColour()) {
                    // reset the composite
                    g2D.setComposite(AlphaComposite.SrcOver);
                }

            } else {

                // set up alpha stuff for new node
                MainPaintUtils.setupAlphaComposite(g2D, animationFactor, ctx);

                // Drawn between setupAlphaComposite and resetAlphaComposite so the animation fade
                // applies only to the image.
                MainPaintUtils.drawCenteredImage(g2D, ctx);

                // reset the composite after animation
                MainPaintUtils.resetAlphaComposite(g2D, animationFactor);
            }

            // Refreshed before the overlay checks below so they use current preference values.
            updateOverlayProperties();

            // The type overlay is drawn only when the node shows an image other than its type
            // image.
            if (_paintTypeOverlay && ctx.hasNonTypeImage()) {
                MainPaintUtils.drawTypeOverlay(g2D, ctx);
            }
            if (_paintAttachmentsOverlay && ctx.getEntitySkeleton().hasAttachments()) {
                MainPaintUtils.drawPaperClipOverlay(g2D, ctx);
            }
            // When drawPropertyOverlays returns true, the notes, bookmark and pin labels are
            // repositioned from the current width; the node size itself is not recomputed.
            if (MainPaintUtils.drawPropertyOverlays(g2D, ctx, _paintImageTypeOverlay)) {
                updateSizeNotes(realizer);
                updateSizeBookmark(realizer);
                updateSizePin(realizer);
            }

        }

        // paint boxes around the context and the realizer for debugging
        if (LOG.isLoggable(Level.FINE)) {
            // Debug outlines appear only when FINE logging is on: blue for the paint context
            // bounds and red for the realizer bounds.
            g2D.setStroke(new BasicStroke());
            g2D.setColor(Color.blue);
            g2D.drawRect((int) ctx.getX(), (int) ctx.getY(), (int) ctx.getWidth(), (int) ctx.getHeight());
            LightweightEntityRealizer realizer = ctx.getRealizer();
            g2D.setColor(Color.red);
            g2D.drawRect((int) realizer.getX(), (int) realizer.getY(), (int) realizer.getWidth(), (int) realizer.getHeight());
        }
    }

    /**
     * Tints the hotspot with the most severe recent transform message for this entity. The check
     * order is error, then warning, then info, and the first severity with a live message wins.
     * Alpha fades linearly from 100 to 0 across the message lifetime. For example, with a lifetime
     * of 10000 ms and the newest error 2500 ms old, the fraction is 0.75 and alpha is 75.
     */
    private void paintMsgThing(Graphics2D g2D, LightweightEntityRealizer realizer) {
        GraphID graphID = realizer.getGraphEntity().getGraphID();
        EntityID id = realizer.getGraphEntity().getID();
        TransformMessageCache msgCache = TransformMessageCache.getInstance();
        // A null result means the cache has no messages for this graph, and nothing is painted.
        TransformMessageCache.GraphMessages graphMsgs = msgCache.getMessages().get(graphID);
        if (graphMsgs != null) {
            List entityMsgs = (List) graphMsgs.get(id);
            if (entityMsgs != null) {
                int msgLifeTimeMillis = msgCache.getMessageLifetimeMillis();
                Double errorTimeDiff = getTimeDiffPercent(entityMsgs, TransformMessage.Severity.Error, msgLifeTimeMillis);
                Color msgColor = null;
                if (errorTimeDiff != null) {
                    // The fraction is below 1, so alpha stays under 100 of 255 and the tint
                    // remains translucent.
                    msgColor = new Color(200, 100, 100, (int) (100.0D * errorTimeDiff.doubleValue()));
                } else {
                    Double warnTimeDiff = getTimeDiffPercent(entityMsgs, TransformMessage.Severity.Warning, msgLifeTimeMillis);
                    if (warnTimeDiff != null) {
                        msgColor = new Color(200, 100, 0, (int) (100.0D * warnTimeDiff.doubleValue()));
                    } else {
                        Double infoTimeDiff = getTimeDiffPercent(entityMsgs, TransformMessage.Severity.Info, msgLifeTimeMillis);
                        if (infoTimeDiff != null) {
                            msgColor = new Color(0, 200, 200, (int) (100.0D * infoTimeDiff.doubleValue()));
                        }
                    }
                }

                if (msgColor != null) {
                    g2D.setColor(msgColor);
                    this._hotSpotPainter.paintHotSpot(g2D, realizer);
                }
            }
        }
    }

    /**
     * Returns the share of the lifetime still left for the newest message of the given severity.
     * It returns null when no message has that severity, when the timestamp lies in the future, or
     * when the message has expired. A lifetime of 0 always yields null, because no diff can be
     * both at least 0 and below 0.
     */
    private Double getTimeDiffPercent(List<TransformMessage> entityMsgs, TransformMessage.Severity severity, int msgLifeTimeMillis) {
        long newest = getNewest(entityMsgs, severity);
        if (newest >= 0L) {
            double diff = System.currentTimeMillis() - newest;
            if (diff >= 0.0D && diff < msgLifeTimeMillis) {
                return 1.0D - diff / msgLifeTimeMillis;
            }
        }

        return null;
    }

    /**
     * Returns -1 for an empty list or when no message matches, and getTimeDiffPercent treats that
     * as absent.
     */
    private long getNewest(List<TransformMessage> entityMsgs, TransformMessage.Severity severity) {
        long newest = -1L;

        for (TransformMessage msg : entityMsgs) {
            if (msg.getSeverity() == severity) {
                long time = msg.getTimestamp().getTime();
                if (time > newest) {
                    newest = time;
                }
            }
        }

        return newest;
    }

    /**
     * Draws a collection node at far zoom. The node bulges unless its count decreased. All drawing
     * happens after a downward shift of Y_CENTRE_OFFSET, which is undone at the end, so the two
     * translate calls must stay paired.
     */
    private void drawFarZoom(Graphics2D g2D, EntityPaintContext ctx, float animationFactor, int animationChangeType) {

        boolean animationIsBulging = true;
        if (animationChangeType == MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_DECREASED) {
            animationIsBulging = false;
        }

        // Cleanup happens before the translate, in untranslated coordinates.
        MainPaintUtils.cleanForAnimation(g2D, animationFactor, ctx);

        g2D.translate(0, Y_CENTRE_OFFSET);

        // The frame's returned rectangle is where the tab is placed further down.
        Rectangle2D rect = MainPaintUtils.drawCollectionNodeFrame(g2D, ctx, animationFactor, animationIsBulging);

        // Increased and decreased counts pass the same flags, and only the bulging argument
        // separates them. Unchanged or any other value takes the static flag set.
        switch (animationChangeType) {
            case MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_INCREASED:
                MainPaintUtils.drawCollectionsImages(g2D, ctx, animationFactor, animationIsBulging, false, true, true, true);
                break;

            case MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_DECREASED:
                MainPaintUtils.drawCollectionsImages(g2D, ctx, animationFactor, animationIsBulging, false, true, true, true);
                break;

            default: // no animation
                MainPaintUtils.drawCollectionsImages(g2D, ctx, animationFactor, animationIsBulging, true, true, false, false);

        }

        // GraphicsConfig keeps the current settings so restore can bring antialiasing back after
        // the tab is drawn without it.
        GraphicsConfig config = new GraphicsConfig(g2D);
        config.setAntialiasing(false);
        MainPaintUtils.drawCollectionNodeFrameTab(g2D, ctx, rect);
        config.restore();

        g2D.translate(0, -Y_CENTRE_OFFSET);
    }

    @Override
    public void paintHotSpot(Graphics2D g2D, LightweightEntityRealizer realizer)
            throws Exception {
        LOG.log(Level.FINE, "{0} paint hotspot", realizer.getGraphEntity());
        // Hotspot painting is handed entirely to the shared RoundRectHotSpotPainter.
        _hotSpotPainter.paintHotSpots(realizer, g2D);
    }

    @Override
    public void createLabels(LightweightEntityRealizer realizer) {
        // Nodes with a skeleton get the full label set. The updateSize helpers address labels by
        // index (1 pin, 2 notes, 3 bookmark), so this call order is tied to those indices.
        ElneroEntity entitySkeleton = realizer.getEntitySkeleton();
        if (entitySkeleton != null) {
            EntityLabels.createValueLabel(realizer);
            EntityLabels.createPinLabel(realizer);
            EntityLabels.createNotesLabel(realizer);
            EntityLabels.createBookmarkLabel(realizer);
            EntityLabels.createNotesEditLabel(realizer);
            EntityLabels.createProviderLabels(realizer);
        } else {
            CollectionNodeRenderInfo collectionInfo = realizer.getCollectionNodeInfo();
            if (collectionInfo != null) {
                // A collection node's main label is emptied, and only a pin label is added;
                // updateSizePin later puts it at the top right.
                realizer.getLabel().setText("");
                EntityLabels.createPinLabel(realizer);
            }
        }
    }

    @Override
    public void updateSize(LightweightEntityRealizer realizer) {
        LOG.log(Level.FINE, "{0} updateSize", realizer.getGraphEntity());
        // The node is sized first because the label helpers below read realizer.getWidth().
        updateSizeNode(realizer);

        updateSizeNotes(realizer);
        updateSizeBookmark(realizer);
        updateSizePin(realizer);
    }

    /**
     * For a plain node, if IMAGE_SIZE were 48, w = 48+3+40+38 = 129 and h = 48+6+12+19+19 = 104
     * with the bottom label hidden. For a collection node, w = 1.2·51+38 = 99.2 and h =
     * 1.2·54+12+38 = 114.8.
     */
    private void updateSizeNode(LightweightEntityRealizer realizer) {
        double h = EntityRealizerConstants.IMAGE_SIZE + 6; // deeper than square
        double w = EntityRealizerConstants.IMAGE_SIZE + 3;

        double collectionNodeRelativeSize = 1.2;

        if (realizer.isCollectionNode()) {
            h *= collectionNodeRelativeSize;
            w *= collectionNodeRelativeSize;
        } else {
            int outerMargin = 20;
            w += (outerMargin * 2);
        }

        // extra width for the side bands
        w += 38;

        double topLabelHeight = 19;
        double bottomLabelHeight = 19;
        boolean adjustSizeToMatchLabel = !realizer.isCollectionNode();

        // Only plain nodes adapt to their label. A visible label wider than the node widens it to
        // the label width plus 4, and the label's height replaces the 19 allowed below.
        if (adjustSizeToMatchLabel && realizer.labelCount() > 0) {
            gB bottom = realizer.getLabel();
            if (bottom.isVisible()) {
                bottom.calculateSize();
                w = Math.max(w, bottom.getWidth() + 4);
                bottomLabelHeight = bottom.getHeight();
            }
        }

        // extra height for the side bands
        h += 12;

        // extra height for the labels above and below the entity node
        h += topLabelHeight + bottomLabelHeight;

        LOG.log(Level.FINE, "Normal {0} {1} Size={2},{3}", new Object[]{realizer.getGraphEntity(), realizer, w, h});
        realizer.setSizeForce(w, h);
    }

    /**
     * Puts the notes label 20 right of centre and 32 down; with width 129 the x offset is 84.5. It
     * does nothing if the node has at most 2 labels.
     */
    private void updateSizeNotes(LightweightEntityRealizer realizer) {
        if (realizer.labelCount() > 2) {
            double w = realizer.getWidth();
            gB notesLabel = realizer.getLabel(2);
            double notesX = w / 2 + 20;
            double notesY = 32;
            notesLabel.setFreeOffset(notesX, notesY);
        }
    }

    /**
     * Puts the bookmark label 17 right of centre and 13 down, and only runs if a fourth label
     * exists.
     */
    private void updateSizeBookmark(LightweightEntityRealizer realizer) {
        if (realizer.labelCount() > 3) {
            double w = realizer.getWidth();
            gB bookmarkLabel = realizer.getLabel(3);
            double bookmarkX = w / 2 + 17;
            double bookmarkY = 13;
            bookmarkLabel.setFreeOffset(bookmarkX, bookmarkY);
        }
    }

    /**
     * Entity nodes get the pin 18 right of centre, 51 down. Collection nodes, which have no
     * skeleton, get it 16 in from the right edge at the top.
     */
    private void updateSizePin(LightweightEntityRealizer realizer) {
        if (realizer.labelCount() > 1) {
            gB label = realizer.getLabel(1);
            double pinX;
            double pinY;

            double w = realizer.getWidth();
            if (realizer.getEntitySkeleton() != null) {
                pinX = w / 2 + 18;
                pinY = 51;
            } else {
                double offset = 0;
                pinX = w - 16 - offset;
                pinY = 0;
            }

            label.setFreeOffset(pinX, pinY);
        }
    }

    /**
     * The flags are static, so a preference change shows up on the next paint after the
     * three-second window.
     */
    private void updateOverlayProperties() {
        if (System.currentTimeMillis() - _lastUpdate > 3000) {
            _paintTypeOverlay = NbPreferences.forModule(EntityNodePainter.class).getBoolean("showTypeOverlayIcons", true);
            _paintAttachmentsOverlay = NbPreferences.forModule(EntityNodePainter.class).getBoolean("showAttachmentsOverlayIcons", true);
            _paintImageTypeOverlay = NbPreferences.forModule(EntityNodePainter.class).getBoolean("showImageTypeOverlayIcons", true);
            _lastUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Zoom bands: below 1.1 is far, 1.1 up to but not including 2.0 is middle, and 2.0 or more is
     * deep. For example, 1.09 is far, 1.5 is middle and 2.0 is deep.
     */
    public static boolean isFarZoom(double zoom) {
        return (zoom < 1.1);
    }

    public static boolean isMiddleZoom(double zoom) {
        return (!isFarZoom(zoom) && !isDeepZoom(zoom));
    }

    public static boolean isDeepZoom(double zoom) {
        return (zoom >= 2.0);
    }

}
