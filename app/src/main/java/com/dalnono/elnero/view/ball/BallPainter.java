/*
 * Paints a ball node in one of two modes. In sloppy mode it delegates to EntitySloppyPainter.
 * Otherwise it reads the ball size stored by BallNodeRealizer, draws a shaded ball in the entity's
 * color, and darkens the label text to match. If enabled, it adds a paper-clip mark when the
 * entity has non-empty attachments. The overlay preference is cached statically and shared by all
 * instances.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.ui.graph.view2d.DetailedNodeRealizer;
import com.dalnono.elnero.ui.graph.view2d.EntitySloppyPainter;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.openide.util.NbPreferences;

import dalrarel.A.A.D;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.G;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

class BallPainter extends G
{    
    private final static int HOTSPOT_SIZE = 10;
    private static boolean _paintAttachmentsOverlay = false;
    private static long _lastUpdate = 0;
    private EntitySloppyPainter _sloppyPainter;
    
    public BallPainter()
    {
        _sloppyPainter = new EntitySloppyPainter();
    }

    protected void paintNode(BA nr, Graphics2D gfx, boolean sloppy) 
    {
        if(sloppy)
        {
            _sloppyPainter.paintSloppy(nr, gfx);
        }
        else
        {
            Y node = nr.getNode();
            D graph = node.H();
            // Relies on the size provider that BallNodeRealizer.updateSizeNode registered for this
            // graph.
            K sizes = graph.G(BallNodeRealizer.BALL_NODE_SIZE);
            double ballSize = sizes.getDouble(node);
            
            double offY = nr.getY();

            // Paint ball
            ElneroEntity e = ElneroGraphManager.getWrapper(graph).entity(node);
            Color c = EntityColorFactory.getDefault().getColor(e);
            paintBall(nr, gfx, c, ballSize);
            nr.getLabel().setTextColor(c.darker().darker());
            
            // Rereads the preference at most once every 3000 ms so each paint does not hit the
            // preference store.
            if(System.currentTimeMillis() - _lastUpdate > 3000) {
                _paintAttachmentsOverlay = NbPreferences.forModule(DetailedNodeRealizer.class).getBoolean("showAttachmentsOverlayIcons", true);
                _lastUpdate = System.currentTimeMillis();
            }
            if(_paintAttachmentsOverlay) {
                // Stops at the first non-empty Attachments value, so at most one paper clip is
                // drawn, at 0.75 scale at the ball's left top; the saved transform is restored
                // afterwards.
                for (PropertyDescriptor pd : e.getProperties()) {
                    if (Attachments.class.equals(pd.getType())) {
                        Object value = e.getValue(pd);
                        if (value != null) {
                            Attachments atts = (Attachments)value;
                            if(!atts.isEmpty()) {
                                // draw attachments image
                                AffineTransform at = gfx.getTransform();
                                double clipX = nr.getCenterX() - (ballSize / 2);
                                gfx.translate(clipX, offY);
                                gfx.scale(0.75, 0.75);
                                GraphicsUtils.drawPaperClip(gfx, 0, 0);
                                gfx.setTransform(at);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    private static double getZoom(BA nr) 
    {
        // Reads the view's zoom via the casts; paintBall uses it so its ring width stays near two
        // screen pixels.
        SA graph = (SA) nr.getNode().H();
        U vc = (U) graph.ñ();
        return vc.getZoom();
    }
    
    private void paintBall(BA nr, Graphics2D g, Color ballColor, double ballSize)
    {
        double zoom = getZoom(nr);
        
        double margin = 10d;
        double ballInset = margin * 2d;
        double ballDiameter = ballSize - ballInset;
        // The 10 margin and the diameter of ballSize - 20 cancel out, so the ball's center is the
        // node's horizontal center.
        double ballX = nr.getX() + margin + nr.getWidth() / 2d - ballSize / 2d;
        double ballY = nr.getY() + margin;
        
        Color colorStart = ballColor.darker().darker();
        Color colorEnd = ballColor.brighter().brighter();

        double scale = .8d;
        double gradientSkew = .9d;  //Skew to the left

        int alpha = 255;
        
        double ballDiameter2 = ballDiameter / 10;
        double pixelSize = 2d / zoom;
        // Ring spacing is at most 2 screen pixels and at most a tenth of the diameter: at zoom 1
        // with ball 40, diameter 20, step 2 and stroke width 4.
        double step = Math.min(pixelSize, ballDiameter2);
        
        g.setStroke(new BasicStroke((int)Math.ceil(step*2d)));
        
        int sb = colorStart.getBlue();
        int sg = colorStart.getGreen();
        int sr = colorStart.getRed();
        
        double db = colorEnd.getBlue() - sb;
        double dg = colorEnd.getGreen() - sg;
        double dr = colorEnd.getRed() - sr;

        int r = sr;
        int gr = sg;
        int b = sb;
        Color currentColor = new Color(r, gr, b, alpha);

        double x = ballX;
        double y = ballY;
        double size = ballDiameter;
        
        int ix = (int)x;
        int iy = (int)y;
        int isize = (int)Math.ceil(size);

        double p = 0;
        double k = 0;
        // Draws concentric rings that shrink by 2*step while their top-left moves by only
        // 0.8*step, so each center drifts toward the upper left and forms an off-center highlight.
        // With step 2 the sizes run 20, 16, 12, 8, 4, then a filled dot.
        while (isize > 0)
        {
            g.setColor(currentColor);
            g.drawOval(ix, iy, isize, isize);

            x += step * scale;
            y += step * scale;
            size -= step * 2;
            ix = (int)x;
            iy = (int)y;
            isize = (int)Math.ceil(size);

            if (isize <= 0) {
                //the last one gets drawn as a filled circle
                int d = (int)Math.max(step, 1);
                g.fillOval(ix-d, iy-d, d*2+1, d*2+1);
            }
            
            //Skew the gradient to the left by 'gradientSkew'
            k = Math.min(((x-ballX)/((ballDiameter/2)*scale))*gradientSkew, 1d);

            //Circle Shading formula:
            p = 1 - Math.pow(1-k, 2);
            p = Math.sqrt(p);           //Circle

            // The color moves from the twice-darkened toward the twice-brightened base color by
            // fraction p.
            r = sr + (int) (dr * p);
            gr = sg + (int) (dg * p);
            b = sb + (int) (db * p);
            currentColor = new Color(r, gr, b, alpha);
        }

        // Resets the stroke, since the ring loop left a wide one on the shared Graphics2D.
        g.setStroke(new BasicStroke(1.0f));        
    }
}
