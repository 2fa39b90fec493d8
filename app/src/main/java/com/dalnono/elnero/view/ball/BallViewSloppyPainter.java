/*
 * Low-detail painter for ball nodes. It uses the node's ball colour when one is set and otherwise
 * falls back to the inherited type colour, and it takes the realizer height as the radius.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.ui.graph.view2d.EntitySloppyPainter;

import java.awt.Color;

import dalrarel.A.J.BA;

class BallViewSloppyPainter
extends EntitySloppyPainter {
    public BallViewSloppyPainter() {
        this.setFixedSize(false);
    }

    @Override
    protected Color getColor(BA nr, String type) {
        Color color = BallProperties.getBallColor(nr.getNode());
        if (color != null) {
            return color;
        }
        return super.getColor(nr, type);
    }

    protected double getRadius(BA nr) {
        return nr.getHeight();
    }
}
