/*
 * Draws the ball body. The shape is inset by a 10-unit margin inside a ballSize square centred
 * horizontally on the realizer, filled with the given colour, and outlined in white when the node
 * is unselected. A label background is then drawn through NodeLabelUtils. Collection nodes get a
 * rounded square and all others a circle. When the node is selected, the background uses the
 * hotspot stroke width, widened further at zoom levels below 1.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.ui.graph.view2d.CollectionNodeUtils;
import com.dalnono.elnero.ui.graph.view2d.NodeLabelUtils;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import dalrarel.A.J.BA;

class BallPaintUtils {
    private static final int HOTSPOT_SIZE = 10;

    BallPaintUtils() {
    }

    public static void paintBall(BA nr, Graphics2D g2D, Color baseColor, double ballSize) {
        double hs = 10.0;
        // For example, ballSize 100 gives an 80-wide shape starting 10 units in from the left and
        // top edges of the ball square.
        double width = ballSize - 2.0 * hs;
        double x = nr.getX() + hs + (nr.getWidth() - ballSize) / 2.0;
        double y = nr.getY() + hs;
        Color unselectedBorder = Color.white;
        g2D.setColor(baseColor);
        float ballStrokeWidth = NodeRealizerSettings.getDefault().getBallBorderStrokeWidth();
        g2D.setStroke(new BasicStroke(ballStrokeWidth));
        if (CollectionNodeUtils.isCollectionNode(nr)) {
            Rectangle2D rect = new Rectangle2D.Double(x, y, width, width);
            // The corner arc scales with the ball: 12 at ballSize 100 and 24 at ballSize 200.
            double arc = 12.0 / (100.0 / ballSize);
            RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(x, y, width, width, arc, arc);
            g2D.fill(roundRect);
            if (!nr.isSelected()) {
                g2D.setColor(unselectedBorder);
                g2D.draw(roundRect);
            }
            if (nr.isSelected()) {
                double zoom = GraphicsUtils.getZoom(g2D);
                float strokeWidth = RoundRectHotSpotPainter.getStrokeWidth();
                // Dividing by the zoom keeps the stroke about the same width on screen when zoomed
                // out. A stroke of 2 at zoom 0.5 becomes 4, while zooming in leaves the stroke
                // unchanged.
                if (zoom < 1.0) {
                    strokeWidth = (float)((double)strokeWidth / zoom);
                }
                // The selected background uses the full ball square, not the inset shape, expanded
                // by half the stroke on every side. ballSize itself is also enlarged before it is
                // passed on.
                x = nr.getX() + (nr.getWidth() - ballSize) / 2.0 - (double)(strokeWidth / 2.0f);
                ballSize += (double)strokeWidth;
                y = nr.getY() - (double)(strokeWidth / 2.0f);
                rect = new Rectangle2D.Double(x, y, ballSize, ballSize);
                NodeLabelUtils.paintCollectionNodeBallLabelBackground(nr, g2D, rect, strokeWidth, ballSize);
            } else {
                // Unselected backgrounds are drawn with the ball border stroke width instead of
                // the hotspot stroke.
                NodeLabelUtils.paintCollectionNodeBallLabelBackground(nr, g2D, rect, 0.0f + ballStrokeWidth, ballSize);
            }
        } else {
            Ellipse2D.Double elli = new Ellipse2D.Double(x, y, width, width);
            g2D.fill(elli);
            Rectangle2D rect = new Rectangle2D.Double(x, y, width, width);
            if (nr.isSelected()) {
                float strokeWidth;
                double zoom = GraphicsUtils.getZoom(g2D);
                strokeWidth = RoundRectHotSpotPainter.getStrokeWidth();
                if (zoom < 1.0) {
                    strokeWidth = (float)((double)strokeWidth / zoom);
                }
                rect = NodeLabelUtils.getRectangle2D(nr, strokeWidth);
                NodeLabelUtils.paintLabelBackground(nr, g2D, rect, strokeWidth);
            } else {
                g2D.setColor(unselectedBorder);
                g2D.draw(elli);
                NodeLabelUtils.paintLabelBackground(nr, g2D, rect, 0.0f + ballStrokeWidth);
            }
        }
    }
}
