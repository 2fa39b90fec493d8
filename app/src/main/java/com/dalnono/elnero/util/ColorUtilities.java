/*
 * Shifts the RGB channels by one offset, sets alpha, converts to and from #rrggbb text, mirrors
 * the hue and measures RGB distance. darker, brighter and darkerTranslucent all pass through
 * brighterTranslucent, which adds the offset and clamps each channel.
 */
package com.dalnono.elnero.util;

import java.awt.Color;

public class ColorUtilities {
    private ColorUtilities() {
    }
    
    public static Color darker(final Color color, final int dd) {
        return brighter(color, -dd);
    }
   public static Color brighter(final Color color, final int dd) {
      return brighterTranslucent(color, dd, 255);
   }
   public static Color brighterTranslucent(final Color color, final int dd, final int a) {
      int r = color.getRed();
      int b = color.getBlue();
      int g = color.getGreen();
      // Alpha is clamped to 0..255 first, so a=300 gives 255 instead of the Color constructor
      // throwing.
      int alpha = a;
      if(alpha < 0) {
         alpha = 0;
      }
      if(alpha > 255) {
         alpha = 255;
      }
      // Each channel gets the same dd and is clamped on its own, so (250,100,5) with dd=10 gives
      // (255,110,15). The hue shifts once a channel saturates.
      r += dd;
      if(r > 255) {
         r = 255;
      }
      if(r < 0) {
         r = 0;
      }
      b += dd;
      if(b > 255) {
         b = 255;
      }
      if(b < 0) {
         b = 0;
      }
      g += dd;
      if(g > 255) {
         g = 255;
      }
      if(g < 0) {
         g = 0;
      }
      return new Color(r, g, b, alpha);
   }
   public static Color darkerTranslucent(final Color color, final int dd, final int a) {
      return brighterTranslucent(color, -dd, a);
   }
   public static Color makeTranslucent(final Color color, final int a) {
      // Alpha is not clamped here, so a value outside 0..255 makes the constructor throw.
      return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
   }
   public static Color decode(final String s) {
      if(s == null || s.isEmpty()) {
         // Null or empty text falls back to black instead of reaching Color.decode.
         return Color.black;
      }
      return Color.decode(s);
   }
   public static String encode(final Color c) {
      // Builds a fixed #rrggbb string and pads single-digit hex channels with 0, e.g. red 10
      // becomes "0a". Alpha is dropped.
      final char[] colorStr = new char[7];
      colorStr[0] = '#';
      final String r = Integer.toHexString(c.getRed());
      if(r.length() == 1) {
         colorStr[1] = '0';
         colorStr[2] = r.charAt(0);
      }
      else {
         colorStr[1] = r.charAt(0);
         colorStr[2] = r.charAt(1);
      }
      final String g = Integer.toHexString(c.getGreen());
      if(g.length() == 1) {
         colorStr[3] = '0';
         colorStr[4] = g.charAt(0);
      }
      else {
         colorStr[3] = g.charAt(0);
         colorStr[4] = g.charAt(1);
      }
      final String b = Integer.toHexString(c.getBlue());
      if(b.length() == 1) {
         colorStr[5] = '0';
         colorStr[6] = b.charAt(0);
      }
      else {
         colorStr[5] = b.charAt(0);
         colorStr[6] = b.charAt(1);
      }
      return String.valueOf(colorStr);
   }
   public static Color invert(final Color color) {
      final float[] hsb = new float[3];
      Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
      // Hue becomes 1 - h while saturation and brightness stay, e.g. 0.25 becomes 0.75. new
      // Color(rgb) then yields an opaque colour.
      final float hue = 1.0f - hsb[0];
      final int rgb = Color.HSBtoRGB(hue, hsb[1], hsb[2]);
      return new Color(rgb);
   }

   /**
    * Euclidean distance of the two colours in RGB space (0 for equal colours, about 441.7 for
    * black and white).
    */
   public static double getColorDistance(final Color c1, final Color c2) {
       final int dr = c1.getRed() - c2.getRed();
       final int dg = c1.getGreen() - c2.getGreen();
       final int db = c1.getBlue() - c2.getBlue();
       return Math.sqrt(dr * dr + dg * dg + db * db);
   }
}
