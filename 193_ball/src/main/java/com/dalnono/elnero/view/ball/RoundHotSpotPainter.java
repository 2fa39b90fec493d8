/*
 * Paints the selection highlight behind a ball-view node: a translucent square for collection
 * nodes or a circle for others, sized from the node's ball size and centred horizontally on the
 * realizer. The selection-border setting has three states. FALSE enlarges the shape slightly. TRUE
 * keeps the size and draws the shared round-rect border. null does neither.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.ui.graph.view2d.CollectionNodeUtils;
import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;
import com.dalnono.elnero.util.ColorUtilities;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.HA;

class RoundHotSpotPainter
implements HA._S {
    private static final Logger LOG = Logger.getLogger(RoundHotSpotPainter.class.getName());
    public static final int OVERHANG = 20;

    RoundHotSpotPainter() {
    }

    public void paintHotSpots(BA nr, Graphics2D g2D) {
        Y node = nr.getNode();
        double ballSize = BallProperties.getBallSize(node);
        NodeRealizerSettings settings = NodeRealizerSettings.getDefault();
        Boolean drawSelectionBorder = settings.mustDrawBallSelectionBorder();
        // Boolean.FALSE.equals is used so that a null setting counts as neither false nor true and
        // adds nothing to the size.
        if (Boolean.FALSE.equals(drawSelectionBorder)) {
            ballSize += 3.1;
        }
        g2D.setColor(ColorUtilities.makeTranslucent(settings.getSelectionBallBackgroundColor1(), 200));
        // This centres the shape in the realizer's width. For example, X 0, width 120 and ballSize
        // 100 give x 10, or 8.45 when the 3.1 enlargement applies. The top edge always stays at
        // the realizer's Y.
        double x = (double)nr.getX() + ((double)nr.getWidth() - ballSize) / 2.0;
        LOG.log(Level.FINE, "ballSize={0} x={1}", new Object[]{ballSize, x});
        if (CollectionNodeUtils.isCollectionNode(nr)) {
            g2D.fill(new Rectangle2D.Double(x, nr.getY(), ballSize, ballSize));
        } else {
            g2D.fill(new Ellipse2D.Double(x, nr.getY(), ballSize, ballSize));
        }
        if (Boolean.TRUE.equals(drawSelectionBorder)) {
            RoundHotSpotPainter.paintBorder(nr, g2D, ballSize);
        }
    }

    public static void paintBorder(BA nr, Graphics2D g2D, double ballSize) {
        RoundRectHotSpotPainter.paintBorder(nr, g2D, new Insets(0, 0, 0, 0), false, ballSize);
    }
}
