/*
 * Helpers for painting node labels and their selection backgrounds. Per-label bookmark and hover
 * state lives in a NodeLabelUserData object attached as the label's user data and created on first
 * access. The paint helpers widen a rectangle by half the stroke width, clip it to a horizontal
 * band derived from the label box, and fill the result with the look-and-feel colour
 * "graph-entity-selection-label-bg". getRectangle2D gives the square frame that the circular
 * variant is built from.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.ui.fonts.FontFallbackStringPainter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

import dalrarel.A.I.K;
import dalrarel.A.J.BA;
import dalrarel.A.J.X;

/**
 * Utility class for helping node labels.
 *
 */
public class NodeLabelUtils {

    private static final boolean DRAW_ENTITY_SELECTIONS_SQUARE = true;

    /**
     * Returns the label bookmark index.
     *
     * @param label the label
     * @return the bookmark index, or -1 if not set
     */
    public static int getBookmark(X label) {
        return getUserData(label).getBookmark();
    }

    /**
     * Sets the bookmark index for a label.
     *
     * @param label the label
     * @param bookmark the value >= 0
     */
    public static void setBookmark(X label, int bookmark) {
        getUserData(label).setBookmark(bookmark);
    }

    /**
     * Returns the hover status for a label.
     *
     * @param label the label
     * @return true if mouse is hovering over the label, false otherwise
     */
    public static boolean isHover(X label) {
        return getUserData(label).isHover();
    }

    /**
     * Sets the hover status of a label.
     *
     * @param label the label
     * @param hover hover status
     */
    public static void setHover(X label, boolean hover) {
        getUserData(label).setHover(hover);
    }

    /**
     * Any user data of another type already on the label is replaced by a fresh NodeLabelUserData.
     */
    private static NodeLabelUserData getUserData(X label) {
        Object userData = label.getUserData();
        NodeLabelUserData bookmarkLabelUserData;
        if (userData instanceof NodeLabelUserData) {
            bookmarkLabelUserData = (NodeLabelUserData) userData;
        } else {
            bookmarkLabelUserData = new NodeLabelUserData();
            label.setUserData(bookmarkLabelUserData);
        }
        return bookmarkLabelUserData;
    }

    /**
     * Changes the passed rectangle in place. Example: stroke 4 grows it by 2 on every side, adding
     * 4 to width and height.
     */
    public static void paintLabelBackground(BA nr, Graphics2D g2D, Rectangle2D rect, double strokeWidth) {
        double offset = strokeWidth / 2;
        double doubleOffset = offset * 2;

        rect.setRect(
                rect.getX() - offset,
                rect.getY() - offset,
                rect.getWidth() + doubleOffset,
                rect.getHeight() + doubleOffset);

        Ellipse2D.Double circle = new Ellipse2D.Double();
        circle.setFrame(rect);

        Area hotSpotArea = new Area(circle);

        K box = nr.getLabel().getBox();
        // The band starts 3 below the box's å() value, and its height is â() minus 3.6; the
        // ellipse is clipped to it.
        double yPad = 3.0;
        rect.setRect(
                rect.getX(),
                box.å() + yPad,
                rect.getWidth(),
                box.â() - yPad * 1.2);

        Area labelRectArea = new Area(rect);

        hotSpotArea.intersect(labelRectArea);

        g2D.setPaint(UIManager.getLookAndFeelDefaults().getColor("graph-entity-selection-label-bg"));
        g2D.fill(hotSpotArea);

    }

    /**
     * Same as paintLabelBackground, but clips the widened rectangle itself rather than an ellipse;
     * ballSize is not read.
     */
    public static void paintCollectionNodeBallLabelBackground(BA nr, Graphics2D g2D, Rectangle2D rect, double strokeWidth, double ballSize) {
        double offset = strokeWidth / 2;
        double doubleOffset = offset * 2;

        rect.setRect(
                rect.getX() - offset,
                rect.getY() - offset,
                rect.getWidth() + doubleOffset,
                rect.getHeight() + doubleOffset);

        Area hotSpotArea = new Area(rect);

        K box = nr.getLabel().getBox();
        // Pad is one sixth of â(). Example: â() of 30 gives pad 5 and band height 24.
        double yPad = box.â()/6.0;
        rect.setRect(
                rect.getX(),
                box.å() + yPad,
                rect.getWidth(),
                box.â() - yPad * 1.2);

        Area labelRectArea = new Area(rect);

        hotSpotArea.intersect(labelRectArea);

        g2D.setPaint(UIManager.getLookAndFeelDefaults().getColor("graph-entity-selection-label-bg"));
        g2D.fill(hotSpotArea);

    }

    /**
     * Returns a square whose top edge is the node's stroked top edge.
     */
    public static Rectangle2D getRectangle2D(BA nr, float strokeWidth) {
        EntityPainter entityPainter;
        entityPainter = null;
        if (nr instanceof LightweightEntityRealizer) {
            LightweightEntityRealizer realizer = (LightweightEntityRealizer) nr;
            entityPainter = EntityPainterSettings.getDefault().getEntityPainter(realizer.getGraphEntity().getGraphID());
        }
        double x;
        double y;
        double width;
        double height;
        double diameter;
        // No painter or the "Main" painter: the diameter is fixed at 104 and centred horizontally.
        // Example: width 120 with stroke 2 gives width 122 and x moved right by 9.
        if (entityPainter == null || "Main".equals(entityPainter.getName())) {
            x = nr.getX() - strokeWidth / 2;
            y = nr.getY() - strokeWidth / 2;
            width = nr.getWidth() + strokeWidth;
            height = nr.getHeight() + strokeWidth;
            diameter = 104;

            x += (width - diameter) / 2;

        } else {
            x = nr.getX() - strokeWidth / 2;
            y = nr.getY() - strokeWidth / 2;
            width = nr.getWidth() + strokeWidth;
            height = nr.getHeight() + strokeWidth;
            // Otherwise the diameter is the shorter side. Example: 80 by 60 with stroke 0 gives
            // 60, and x moves right by 10. A taller node keeps its left edge.
            diameter = Math.min(width, height);
            if (width >= height) {
                x += (width - diameter) / 2;
            }
        }
        return new Rectangle2D.Double(x, y, diameter, diameter);
    }

    /**
     * Measures the text with the font-fallback painter and adds the label's insets, or
     * X.defaultInsets when the label has none. The size is returned at origin 0,0.
     */
    public static Rectangle2D calculateFontFallbackSize(X label, FontRenderContext frc) {
        String text = label.getText();
        Font preferredFont = label.getFont();
        Rectangle2D bounds = FontFallbackStringPainter.getBounds(frc, text, preferredFont);
        Insets insets = label.getInsets();
        if (insets == null) {
            insets = X.defaultInsets;
        }
        return new Rectangle2D.Double(0, 0, bounds.getWidth() + (insets == null ? 0 : (insets.left + insets.right)),
                bounds.getHeight() + (insets == null ? 0 : (insets.top + insets.bottom)));
    }
}
