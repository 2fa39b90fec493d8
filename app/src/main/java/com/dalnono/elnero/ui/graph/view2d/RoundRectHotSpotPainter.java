/*
 * Paints selection highlights for node realizers: a translucent fill, followed by a border.
 * Collection nodes get a rectangular fill only at far zoom, plus a rectangular border that is
 * dashed when their selection state is PARTIAL. Other nodes get an ellipse fill over the rectangle
 * from NodeLabelUtils, an ellipse border and a label background. Colors and stroke width come from
 * NodeRealizerSettings, and paintBorder is static so it can be called with other insets or a ball
 * size.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainter;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import dalrarel.A.J.BA;
import dalrarel.A.J.HA;

public class RoundRectHotSpotPainter implements HA._S {

    private static final Logger LOG = Logger.getLogger(RoundRectHotSpotPainter.class.getName());

    public static final boolean DRAW_ENTITY_HOTSPOTS_ROUND = true;
    public static final int ENTITY_HOTSPOT_ROUND_RECT_ARC = 10;
    /**
     * Dash pattern for partially selected collection nodes: 8 units drawn, then 6 units skipped.
     */
    private static final float[] _dash1 = {8.0f, 6.0f};

    /**
     * Zero insets, so the fills and borders painted by paintHotSpots follow the realizer bounds
     * exactly.
     */
    private final static Insets _i = new Insets(0, 0, 0, 0);
    
    public void paintHotSpots(BA realizer, Graphics2D g2D) {
        // An alpha of 200 out of 255 keeps the selection fill slightly see-through.
        Color col1 = ColorUtilities.makeTranslucent(NodeRealizerSettings.getDefault().getSelectionBackgroundColor1(), 200);
        g2D.setPaint(col1);

        if (CollectionNodeUtils.isCollectionNode(realizer)) {
            final double zoom = GraphicsUtils.getZoom(g2D);
            // Collection nodes get a filled rectangle only at far zoom; at other zooms only their
            // border is drawn.
            if (MainEntityPainter.isFarZoom(zoom)) {
              g2D.fill(new Rectangle2D.Double(
                      (float)realizer.getX() - _i.left,
                      (float)realizer.getY() - _i.top,
                      (float)realizer.getWidth() + _i.left + _i.right,
                      (float)realizer.getHeight() + _i.top + _i.bottom)
              );
            }
        } else {
            paintHotSpot(g2D, realizer);
        }
        paintBorder(realizer, g2D, _i, true, null);

    }

    public void paintHotSpot(final Graphics2D g2D, BA realizer) {
        // Fills the ellipse inscribed in the rectangle that NodeLabelUtils returns for the
        // realizer with no stroke allowance.
        Rectangle2D rect = NodeLabelUtils.getRectangle2D(realizer, 0.f);
        LOG.log(Level.FINE, "rect={0}", rect);
        
        g2D.fill(new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
    }

    public static void paintBorder(BA realizer, Graphics2D g2D, Insets i, boolean drawLabelBg, Double ballSize) {
        final double zoom = GraphicsUtils.getZoom(g2D);

        float strokeWidth = getStrokeWidth();
        // Below zoom 1, the width is divided by the zoom so the line keeps its on-screen width: a
        // width of 2 at zoom 0.5 becomes 4 world units, still 2 pixels. At zoom 1 or more, the
        // width is left unchanged.
        if (zoom < 1.0) {
            strokeWidth = (float) (strokeWidth / zoom);
        }

        Color col1 = ColorUtilities.makeTranslucent(NodeRealizerSettings.getDefault().getSelectionBorderColor1(), 200);

        // Realizers whose selection state is NO use the look-and-feel color instead of the
        // translucent selection border color.
        if (CollectionNodeUtils.getSelectionState(realizer) == SelectionState.NO) {
            col1 = UIManager.getLookAndFeelDefaults().getColor("graph-collection-selection-icon-background-color");
        }

        g2D.setPaint(col1);
        if (CollectionNodeUtils.isCollectionNode(realizer)) {
            final float strokeWidthCollection = strokeWidth;
            if (CollectionNodeUtils.getSelectionState(realizer) == SelectionState.PARTIAL) {
                g2D.setStroke(new BasicStroke(strokeWidthCollection, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, _dash1, 0));
            } else {
                g2D.setStroke(new BasicStroke(strokeWidthCollection, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            }
            if (ballSize == null) {
                // The rectangle grows by half the stroke on each side so the stroke's inner edge
                // lies on the node bounds. Width and height are cut to whole numbers first, so a
                // width of 80.7 becomes 80.
                g2D.draw(new Rectangle2D.Double(
                        (float) realizer.getX() - (strokeWidthCollection / 2) - i.left,
                        (float) realizer.getY() - (strokeWidthCollection / 2) - i.top,
                        (int) realizer.getWidth() + strokeWidthCollection + i.left + i.right,
                        (int) realizer.getHeight() + strokeWidthCollection + i.top + i.bottom)
                );
            } else {
                // With a ballSize, a square of that side is drawn, centered horizontally and
                // aligned to the realizer's top. For example, x=100, width 60 and ball size 20
                // give x=120.
                double x = realizer.getX() + (realizer.getWidth() - ballSize) / 2;
                g2D.draw(new Rectangle2D.Double(
                        (float) x - (strokeWidthCollection / 2) - i.left,
                        (float) realizer.getY() - (strokeWidthCollection / 2) - i.top,
                        ballSize.intValue() + strokeWidthCollection + i.left + i.right,
                        ballSize.intValue() + strokeWidthCollection + i.top + i.bottom)
                );
            }
        } else {
            float strokeWidthEntity = strokeWidth;

            g2D.setStroke(new BasicStroke(strokeWidthEntity, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            // The stroke width is passed to NodeLabelUtils along with the realizer when sizing the
            // rectangle for the circle and the label background.
            Rectangle2D rect = NodeLabelUtils.getRectangle2D(realizer, strokeWidthEntity);

            final Ellipse2D.Double circle = new Ellipse2D.Double();
            circle.setFrame(rect);
            g2D.draw(circle);

            if (drawLabelBg) {
                NodeLabelUtils.paintLabelBackground(realizer, g2D, rect, strokeWidthEntity);
            }

        }
    }

    public static float getStrokeWidth() {
        return NodeRealizerSettings.getDefault().getSelectionBorderStrokeWidth();
    }


}
