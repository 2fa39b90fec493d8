/*
 * Decides, element by element, whether to paint at a given zoom scale, so that fewer elements are
 * painted when zoomed out. Each element carries a fixed random hash from generatePaintHash.
 * shouldPaint works out how many of totalCount to paint at the scale, and paints an element when
 * its hash falls below that fraction of Integer.MAX_VALUE.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.util.Random;

@Deprecated
public class PaintPruner {
  private static final boolean DEBUG = false;
  /**
   * The fixed seed of 0 gives the same hash sequence on every run, so elements created in the same
   * order are pruned the same way.
   */
  private static final Random _hashRandom = new Random(0);
  private final float _paintAllPartsScale;
  private final float _paintMinimumPartsScale;
  private final int _minPartPainCount;
  private final double _minPartRatioPainted;
  private int _paintCount = 0;
  private int _totalCount = 0;
  private int _min = 0;
  private int _maxCutoff = 0;
  
  public PaintPruner(float paintAllPartsScale, float paintMinimumPartsScale, int minPartPainCount, double minPartRatioPainted) {
    _paintAllPartsScale = paintAllPartsScale;
    _paintMinimumPartsScale = paintMinimumPartsScale;
    _minPartPainCount = minPartPainCount;
    _minPartRatioPainted = minPartRatioPainted;
  }
  
  public static int generatePaintHash() {
    return Math.abs(_hashRandom.nextInt());
  }
  
  public boolean shouldPaint(double scale, int paintHash, int totalCount) {
    boolean paint = true;
    // The floor is the larger of the fixed minimum count and the given ratio of the total.
    int min = Math.max(_minPartPainCount, (int)((double)totalCount * _minPartRatioPainted));
    _min = min;
    // At or above paintAllPartsScale, or when the total does not exceed the floor, every element
    // is painted.
    if(totalCount > min && scale < _paintAllPartsScale) {
      int paintCount;
      if(scale < _paintMinimumPartsScale) {
        paintCount = min;
      } else {
        // Interpolates linearly between the floor and the total. Take scales of 1.0 and 0.5, a
        // minimum count of 10, a ratio of 0.1 and a total of 200. The floor is 20, and m is 180 /
        // 0.5 = 360. Scale 0.75 then paints 110, so the cutoff is about 55% of Integer.MAX_VALUE.
        float m = (float)(totalCount - min) / (_paintAllPartsScale - _paintMinimumPartsScale);
        paintCount = (int)(m * (scale - _paintMinimumPartsScale) + (float)min);
      }
      
      double ratio = (double)paintCount/(double)totalCount;
      int maxCutoff = (int)((double)Integer.MAX_VALUE * ratio);
      
      _paintCount = paintCount;
      _totalCount = totalCount;
      _maxCutoff = maxCutoff;
      
      // Paint the element if the random hash value for the element is in the range given by the threshold
      paint = paintHash < maxCutoff;
    }
    return paint;
  }
  
  public void printDebug(){
  }
}
