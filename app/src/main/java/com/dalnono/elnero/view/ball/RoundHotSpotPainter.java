/*
 * Paints the selection highlight for ball nodes as a thick circle whose diameter is the stored
 * ball size. The circle sits at the node's top and is centered horizontally.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.ui.graph.view2d.NodeRealizerSettings;
import com.dalnono.elnero.util.ColorUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import dalrarel.A.A.D;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.HA;

/**
 * HotSpotPainter that paints a round selection border around the ball.
 */
class RoundHotSpotPainter implements HA._S 
{
    /**
     * Stroke width of the ring; half of it lies on each side of the circle's path.
     */
    public static final int OVERHANG = 20;
    
    public void paintHotSpots(BA nr, Graphics2D gfx) {
        paintBorder(nr, gfx);
    }

    static public void paintBorder(BA nr, Graphics2D gfx) {
        Y node = nr.getNode();
        D graph = node.H();
        // Relies on the size provider that BallNodeRealizer stored in the graph.
        K sizes = graph.G(BallNodeRealizer.BALL_NODE_SIZE);
        double ballSize = sizes.getDouble(node);
        
        Color selectColor = NodeRealizerSettings.getDefault().getSelectionBorderColor();
        gfx.setColor(ColorUtilities.makeTranslucent(selectColor, 255));
                
        gfx.setStroke(new BasicStroke(OVERHANG));
        // The circle has radius ballSize/2, so the 20-wide stroke spans ballSize/2 - 10 to
        // ballSize/2 + 10, and its inner edge meets the painted ball, whose diameter is ballSize -
        // 20.
        Ellipse2D ball = new Ellipse2D.Double(nr.getX() + nr.getWidth() / 2d - ballSize / 2d, nr.getY(), ballSize, ballSize);
        gfx.draw(ball);
    }
}
