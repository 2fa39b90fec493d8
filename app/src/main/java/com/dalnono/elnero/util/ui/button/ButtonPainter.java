/*
 * Static helpers that fill ribbon-style button backgrounds for the normal, rollover, selected and
 * pressed states, in small and big sizes. Each method fills a rectangle inset from the given
 * bounds, and some insets shrink on the sides where the split flags mark the part of a split
 * button being drawn. The selected and normal states use fixed four-stop vertical gradients with a
 * hard step partway down. The pressed and rollover states fill with a single color read from the
 * look-and-feel defaults through RolloverColors. When not accelerated, the rollover methods draw
 * into a translucent offscreen image and paint it back converted to grayscale.
 */
package com.dalnono.elnero.util.ui.button;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

import javax.swing.UIDefaults;

import org.jdesktop.swingx.color.ColorUtil;

public class ButtonPainter {
    /**
     * Captured once at class load; every RolloverColors lookup reads from this table.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    public static final String TEXT_COLOR = "ribbon-button-text-color";
    public static final String DISABLED_TEXT_COLOR = "ribbon-button-disabled-text-color";

    public static void paintSmallSelectedBackground(Graphics2D g, int x, int y, int width, int height, boolean dark) {
        paintSmallSelectedBackground(g, x, y, width, height, false, false, dark);
    }

    public static void paintSmallSelectedBackground(Graphics2D g, int x, int y, int width, int height, boolean split, boolean splitTop, boolean dark) {
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        int fx = 0;
        int fy = 0;
        int fx2 = 0;
        int fy2 = 0;
        float[] dist = null;

        // Non-split example: x=0, y=0, width=20, height=22 gives x2=19 and y2=21, so the fill runs
        // from (2,4) to (17,19), a 16 by 16 rectangle.
        if (!split) {
            fx = x + 2;
            fx2 = x2 - 2;
            fy = y + 4;
            fy2 = y2 - 2;
            // The stops 0.499 and 0.5 sit almost together, so the gradient jumps between the
            // second and third colors at mid-height instead of blending.
            dist = new float[]{0.0f, 0.499f, 0.5f, 1.0f};

        } else {
            // In split mode the left edge is inset only for the top part; otherwise the fill
            // reaches the left bound x.
            fx = splitTop ? x + 1 : x;
            fx2 = x2 - 1;
            fy = y + 1;
            fy2 = y2 - 1;
            // Moves the hard color step up to about a third of the height, slightly lower when
            // dark.
            dist = dark ? new float[]{0.0f, 0.35f, 0.351f, 1.0f} : new float[]{0.0f, 0.3f, 0.31f, 1.0f};
        }

        int w2 = fx2 - fx + 1;
        int h2 = fy2 - fy + 1;


        // create gradient fill
        Color[] cols = dark
                ? new Color[]{new Color(0xF6AA69), new Color(0xF39954), new Color(0xF0822A), new Color(0xF4961C)}
                : new Color[]{new Color(0xFDDAB1), new Color(0xFBC380), new Color(0xF9AB48), new Color(0xFDE294)};
        // The gradient runs vertically from fy to fy2 at a constant x, so each row gets a single
        // color.
        LinearGradientPaint lgp = new LinearGradientPaint(fx, fy, fx, fy2, dist, cols);
        g.setPaint(lgp);
        g.fillRect(fx, fy, w2, h2);
    }

    public static void paintBigSelectedBackground(Graphics2D g, int x, int y, int width, int height, boolean dark) {
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        float[] dist = null;
        dist = new float[]{0.0f, 0.39f, 0.391f, 1.0f};

        // create gradient fill
        Color[] cols = dark
                ? new Color[]{new Color(0xF9BA81), new Color(0xE38B4E), new Color(0xDE752C), new Color(0xF4BC5B)}
                : new Color[]{new Color(0xFFDDB9), new Color(0xFAA85B), new Color(0xF88D29), new Color(0xFDE499)};
        // Fills one pixel inside all four edges. For example, y=0 and height=40 fill rows 1
        // through 38, with the color step near row 15 (1 + 0.39 × 37).
        LinearGradientPaint lgp = new LinearGradientPaint(x + 1, y + 1, x + 1, y2 - 1, dist, cols);
        g.setPaint(lgp);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    public static void paintSmallPressedBackground(Graphics2D g, int x, int y, int width, int height) {
        paintSmallPressedBackground(g, x, y, width, height, false, false, false);
    }

    public static void paintSmallPressedBackground(Graphics2D g, int x, int y, int width, int height, boolean split, boolean splitTop, boolean splitDropdownPressed) {
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        int fx2 = x2 - 1;
        int fh = height - 2;

        int offX = 1;

        // Only the bottom part of a split button (split without splitTop) starts at x itself;
        // every other case keeps a one-pixel left margin.
        if (split && !splitTop) {
            offX = 0;
        }

        // Width example: x=0 and width=20 give fx2=18, so fw is 18 with the margin or 19 without
        // it.
        int fw = fx2 - (x + offX) + 1;
        // Uses the first configured pressed color; if the count key yields zero colors, the [0]
        // access throws ArrayIndexOutOfBoundsException.
        g.setPaint(RolloverColors.getColoursFromResource(RolloverColors.PRESSED1)[0]);
        g.fillRect(x + offX, y + 1, fw, fh);
    }

    public static void paintBigPressedBackground(Graphics2D g, int x, int y, int width, int height) {
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        int fh = height - 2;

        int offX = 1;

        g.setPaint(RolloverColors.getColoursFromResource(RolloverColors.PRESSED1)[0]);
        g.fillRect(x + offX, y + 1, width - 2, fh);
    }

    public static void paintNormalBackground(Graphics2D g, int x, int y, int width, int height) {
        paintNormalBackground(g, x, y, width, height, false, false, false, false);
    }


    public static void paintNormalBackground(Graphics2D g, int x, int y, int width, int height, boolean split, boolean splitTop, boolean splitBottom, boolean splitDropdownPressed) {
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        // Non-split example: x=0, y=0, width=20, height=22 gives fx=1, fx2=18, fy=0 and fy2=20,
        // filling 18 by 21 pixels; the top row is included here, unlike in the other states.
        int fx = split && !splitTop && !splitBottom ? x : x + 1;
        int fy = y;
        // For split parts, the right edge reaches x2 unless the dropdown is pressed or this is the
        // top part, and the bottom edge reaches y2 only for the top part when the dropdown is not
        // pressed.
        int fx2 = split && !splitDropdownPressed && !splitTop ? x2 : x2 - 1;
        int fy2 = split && !splitDropdownPressed && splitTop ? y2 : y2 - 1;
        int fw = fx2 - fx + 1;
        int fh = fy2 - fy + 1;

        // create gradient fill
        LinearGradientPaint lgp = new LinearGradientPaint(fx, fy, fx, fy2, new float[]{0.0f, 0.4f, 0.41f, 1.0f},
                new Color[]{new Color(0xD6DEDF), new Color(0xDBE2E4), new Color(0xD2D9DB), new Color(0xE0E5E7)});
        g.setPaint(lgp);
        g.fillRect(fx, fy, fw, fh);
    }


    public static void paintBigRolloverBackground(Graphics2D g, int x, int y, int width, int height, boolean plain, boolean accelerated) {
        Graphics2D g2d = g;
        BufferedImage img = null;

        // when not accelerated, paint into an offscreen image first
        if (!accelerated) {
            img = g.getDeviceConfiguration().createCompatibleImage(
                    width, height,
                    Transparency.TRANSLUCENT);

            g2d = img.createGraphics();
            g2d.setClip(g.getClip());
        }

        int x2 = x + width - 1;
        int y2 = y + height - 1;

        Color[] cols = RolloverColors.getColoursFromResource(RolloverColors.BG);

        // The dim split color is used only when plain and accelerated both hold; a plain button on
        // the offscreen path gets the regular first BG color.
        if (plain && accelerated) {
            g2d.setPaint(RolloverColors.getBgSplitDimColor());
            g2d.fillRect(x + 1, y + 1, width - 2, height - 2);
        } else {
            g2d.setPaint(cols[0]);
            g2d.fillRect(x + 1, y + 1, width - 2, height - 2);
        }

        // draw the offscreen image converted to grayscale
        if (!accelerated) {
            // Disposes the offscreen graphics before drawing; the image then passes through a
            // grayscale ColorConvertOp as it is drawn at x, y.
            g2d.dispose();

            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp op = new ColorConvertOp(cs, null);

            g.drawImage(img, op, x, y);
        }
    }

    public static void paintSmallRolloverBackground(Graphics2D g, int x, int y, int width, int height, boolean plain, boolean accelerated) {
        paintSmallRolloverBackground(g, x, y, width, height, plain, accelerated, false, false, false);
    }

    public static void paintSmallRolloverBackground(Graphics2D g, int x, int y, int width, int height, boolean plain, boolean accelerated, boolean split, boolean splitTop, boolean splitDropdownPressed) {

        Graphics2D g2d = g;
        BufferedImage img = null;

        // when not accelerated, paint into an offscreen image first
        if (!accelerated) {
            img = g.getDeviceConfiguration().createCompatibleImage(
                    width, height,
                    Transparency.TRANSLUCENT);

            g2d = img.createGraphics();
            g2d.setClip(g.getClip());
        }


        int x2 = x + width - 1;
        int y2 = y + height - 1;

        // As in the pressed state, only a split bottom part starts at x; otherwise the fill is
        // inset one pixel on every side, so width=20 and height=22 at the origin give an 18 by 20
        // rectangle from (1,1).
        int fx = split && !splitTop ? x : x + 1;
        int fy = y + 1;
        int fx2 = x2 - 1;
        int fy2 = y2 - 1;
        int fw = fx2 - fx + 1;
        int fh = fy2 - fy + 1;

        if (plain && accelerated) {
            g2d.setPaint(RolloverColors.getBgSplitDimColor());
            g2d.fillRect(fx, fy, fw, fh);
        } else {
            g2d.setPaint(RolloverColors.getColoursFromResource(RolloverColors.BG)[0]);
            g2d.fillRect(fx, fy, fw, fh);
        }

        // draw the offscreen image converted to grayscale
        if (!accelerated) {
            g2d.dispose();

            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp op = new ColorConvertOp(cs, null);

            g.drawImage(img, op, x, y);

        }
    }

    /**
     * Returns the composite in effect before switching to SRC_OVER with the given alpha; pass it
     * to resetAlpha after painting to restore the graphics state.
     */
    protected static Composite setAlpha(Graphics2D g, float alpha) {
        Composite orig = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        return orig;
    }

    protected static void resetAlpha(Graphics2D g, Composite orig) {
        g.setComposite(orig);
    }



    /**
     * Reads color lists from the look-and-feel table by a naming scheme: key-count gives how many
     * colors there are, and key-color1, key-color2 and so on give each one.
     */
    static class RolloverColors {
        protected static String BG = "ribbon-button-bg";
        protected static String BG_SPLIT_DIM = "ribbon-button-bg-dim";
        protected static String PRESSED1 = "ribbon-button-pressed1";

        private static Color[] getColoursFromResource(String res) {
            // A missing count key yields 0 from UIDefaults.getInt and so an empty array, while
            // missing color keys give null entries; for example, "ribbon-button-bg" with a count
            // of 2 reads ribbon-button-bg-color1 and ribbon-button-bg-color2.
            int num = LAF.getInt(res + "-count");
            Color[] cols = new Color[num];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = LAF.getColor(res + "-color" + (i + 1));
            }
            return cols;
        }

        private static Color[] getColourWithAlphaFromResource(String res) {
            int num = LAF.getInt(res + "-count");
            Color[] cols = new Color[num];
            for (int i = 0; i < cols.length; i++) {
                Color c = LAF.getColor(res + "-color" + (i + 1));
                // The alpha comes from a parallel key-alpha1, key-alpha2 series and is applied to
                // each color through ColorUtil.setAlpha.
                int alpha = LAF.getInt(res + "-alpha" + (i + 1));
                cols[i] = ColorUtil.setAlpha(c, alpha);
            }
            return cols;
        }

        private static Color getBgSplitDimColor() {
            return LAF.getColor(ButtonPainter.RolloverColors.BG_SPLIT_DIM);
        }
    }
}
