package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.EntityImageFactory;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;

import dalrarel.A.J.BA;
import dalrarel.A.J.G;

class EntityImagePainter extends G {
    /**
     * Longest edge, in pixels, of the scaled entity image in full mode.
     */
    private static final int IMAGE_SIZE = 48;
    /**
     * Static, so the flag is shared by every painter instance.
     */
    private static boolean _paintOverlay = true;

    public EntityImagePainter() {
    }

    @Override
    protected void paintNode(BA nr, Graphics2D gfx, boolean simple) {
        double x = nr.getX();
        double y = nr.getY();
        double w = nr.getWidth();
        double h = nr.getHeight();
        GraphWrapper graphInfo = ElneroGraphManager.getWrapper(nr.getNode().H());
        ElneroEntity me = graphInfo.entity(nr.getNode());

        if (simple) {
            // Centres a circle of diameter h horizontally. For example, x=0, w=100 and h=40 give
            // ovalX=30, and the circle spans 30 to 70.
            double ovalX = x + w / 2 - h / 2;
            Color color = EntityColorFactory.getDefault().getTypeColor(me.getTypeName());
            if(nr.isSelected())
                color = color.darker();
            gfx.setColor(color);
            gfx.fillOval((int) ovalX, (int) y, (int) h, (int) h);
            // The outline is one shade darker than the fill, so a selected node gets a doubly
            // darkened border.
            gfx.setColor(color.darker());
            gfx.setStroke(new BasicStroke(3f));
            gfx.drawOval((int) ovalX, (int) y, (int) h, (int) h);
        } else {
            EntityImageFactory factory = EntityImageFactory.forGraph(nr.getNode().H());
            ImageCallback cb = new NodeRealizerImageCallback(nr);
            Image img = factory.getImage(me, -1, -1, cb);

            // Keeps the image's aspect ratio within a 48-pixel box.
            Dimension size = calcScaledSize(img.getWidth(null), img.getHeight(null), IMAGE_SIZE);
            // Centres the scaled image inside the node's bounds on both axes.
            double imgX = x + (w - size.getWidth()) / 2;
            double imgY = y + (h - size.getHeight()) / 2;
            gfx.drawImage(img, (int) imgX, (int) imgY, (int) size.getWidth(), (int) size.getHeight(), null);

            if(_paintOverlay && factory.hasImage(me)){
                Image entityTypeIcon = factory.getTypeImage(me.getTypeName(), new NodeRealizerImageCallback(nr));
                if(entityTypeIcon != null){
                    // For example, a 48x32 image gives max(16, 10) = 16.
                    int overlaySize = Math.max(size.width/3, size.height/3); //Overlay size is a third of the image size
                    // Puts the icon's bottom edge at the image's bottom edge (imgY + height -
                    // overlaySize), aligned left.
                    gfx.drawImage(entityTypeIcon, (int) imgX, (int) (size.getHeight() - overlaySize + imgY), overlaySize, overlaySize, null);
                }
            }
        }
    }

    /**
     * Scales so the longer side equals max. For example, 300x200 gives a ratio of 1.5 and a size
     * of 48x32, while a square stays 48x48. Dimension.setSize(double, double) rounds up. If both
     * sides are 0, the ratio is NaN, neither branch runs, and 48x48 is returned.
     */
    private Dimension calcScaledSize(int w, int h, float max) {
        Dimension size = new Dimension((int) max, (int) max);
        double ratio = ((double) w) / h;
        if (ratio > 1.0) {
            size.setSize(max, max / ratio);
        } else if (ratio < 1.0) {
            size.setSize(max * ratio, max);
        }
        return size;
    }

    /**
     * Keeps a reference to the node's BA, and its needAwtThread answer asks for delivery on the
     * AWT thread.
     */
    private static class NodeRealizerImageCallback implements ImageCallback {
        private BA _nr;

        public NodeRealizerImageCallback(BA nr) {
            _nr = nr;
        }

        @Override
        public void imageReady(Image image) {
        }

        @Override
        public void imageFailed(Exception error) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
}
