package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ColorUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class GraphicsUtils {

    /**
     * Equal gradient endpoints give a solid fill.
     */
    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, Color outlineColor)
    {
        drawShadedFatPentagram(g2d, x, y, width, height, fillColor, fillColor, outlineColor, true, false);
    }

    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, boolean drawGradient, boolean isOvered) 
    {
        // The gradient runs from the fill brightened by 50 to the fill itself, keeping the fill's
        // alpha.
        drawShadedFatPentagram(g2d, x, y, width, height, fillColor, ColorUtilities.brighterTranslucent(fillColor, 50, fillColor.getAlpha()), fillColor, drawGradient, isOvered);
    }
    
    
    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, Color fillColor1, Color fillColor2, boolean drawGradient, boolean isOvered)
    {
        Color colorSh = new Color(50, 50, 50, fillColor.getAlpha());
        
        // Ten vertices of a five-pointed star, alternating outer and inner points clockwise from
        // the top, as fractions of the padded box. Both arrays must have the same length.
        double[] xP = new double[] {0.5, 0.64, 0.95, 0.74, 0.77, 0.5, 0.23, 0.26, 0.05, 0.36};
        double[] yP = new double[] {0, 0.27, 0.33, 0.57, 0.88, 0.73, 0.88, 0.57, 0.33, 0.27};
        
        int padding = 3;

        int[] xPoints = new int[xP.length];
        int[] yPoints = new int[yP.length];
        
        for(int i=0; i<xPoints.length; i++)
        {
            // For example, with width 30 the third point is x + (int)(24*0.95+0.5) + 3 = x + 26.
            xPoints[i] = x + (int)((width-2*padding)*xP[i] + 0.5) + padding;
            yPoints[i] = y + (int)((height-2*padding)*yP[i] + 0.5) + padding;
        }
        
        // The gradient spans the whole box diagonally, from top-left to bottom-right.
        if(drawGradient)
            g2d.setPaint(new GradientPaint(x, y, fillColor1, x+width, y+height, fillColor2));
        else
            g2d.setColor(fillColor);
        g2d.fillPolygon(xPoints, yPoints, xPoints.length);

        if(isOvered)
        {
            // The stroke and paint stay set on g2d after return, so callers must reset them if
            // needed.
            g2d.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.setColor(Color.black);
        }
        else
        {
            g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.setColor(colorSh);
        }
        g2d.drawPolygon(xPoints, yPoints, xPoints.length);
    }
    
    
    public static void drawPaperClip(Graphics2D g2d, double xOffset, double yOffset) 
    {
        AffineTransform t = g2d.getTransform();
        
        double ratio = 0.5;
        // Offsets are divided by the ratio so the clip lands at (xOffset, yOffset) in the caller's
        // units. They are cut to int first, e.g. 5.0 becomes 10 scaled units.
        g2d.scale(ratio, ratio);
        g2d.translate((int)(xOffset/ratio), (int)(yOffset/ratio));
        
        // In scaled units the height is 36, top is 18 and thickness is 6, which is 18, 9 and 3 on
        // screen.
        int height = (int) (18/ratio);
        int top = (int) (9/ratio);
        int thickness = (int) (3/ratio);
        
        int[] xPoints = new int[] {top, top, top/2, 0, 0, top-thickness, top-thickness, top/2, thickness, thickness};
        int[] yPoints = new int[] {thickness, height-top/2, height, height-top/2, 0, 0, height-top/2-thickness, height-thickness*2, height-top/2-thickness, thickness};
        int w = 5;
        
        // draw from the widest, darkest stroke to the thinnest, lightest one for a rounded look
        for(int r=w; r>=1; r--)
        {
            // The shade follows a quarter circle. r=5 gives 0 (black), r=3 gives 0.8 (grey 102)
            // and r=1 gives about 0.98 (grey 125).
            double a = Math.sqrt(w*w - r*r)/w;
            g2d.setColor(new Color((int)(a*128), (int)(a*128), (int)(a*128)));
            g2d.setStroke(new BasicStroke(r));
            g2d.drawPolyline(xPoints, yPoints, xPoints.length);
        }
        
        // Only the transform is restored. The color and stroke from the last pass stay set.
        g2d.setTransform(t);
    }
}
