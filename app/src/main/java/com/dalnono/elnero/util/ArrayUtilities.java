/*
 * Converts arrays of boxed wrappers into primitive arrays of the same length, with one overload
 * per primitive type; each overload returns null for a null array.
 */
package com.dalnono.elnero.util;

public class ArrayUtilities {
    public static boolean[] toPrimitiveArray(Boolean[] booleans) {
      if(booleans == null) {
         return null;
      }

      // The length is kept, so an empty input yields an empty primitive array rather than null.
      boolean[] primitives = new boolean[booleans.length];

      for(int i = 0; i < booleans.length; i++) {
         // Auto-unboxing throws NullPointerException on a null element, so every element must be
         // non-null; e.g. {true, null} fails at index 1.
         primitives[i] = booleans[i];
      }

      return primitives;
   }
    public static byte[] toPrimitiveArray(Byte[] bytes) {
      if(bytes == null) {
         return null;
      }

      byte[] primitives = new byte[bytes.length];

      for(int i = 0; i < bytes.length; i++) {
         primitives[i] = bytes[i];
      }

      return primitives;
   }
    public static char[] toPrimitiveArray(Character[] chars) {
      if(chars == null) {
         return null;
      }

      char[] primitives = new char[chars.length];

      for(int i = 0; i < chars.length; i++) {
         // The same null-element rule holds here: {'a', null} throws once i reaches 1.
         primitives[i] = chars[i];
      }

      return primitives;
   }
    public static short[] toPrimitiveArray(Short[] shorts) {
      if(shorts == null) {
         return null;
      }

      short[] primitives = new short[shorts.length];

      for(int i = 0; i < shorts.length; i++) {
         primitives[i] = shorts[i];
      }

      return primitives;
   }
    public static int[] toPrimitiveArray(Integer[] integers) {
      if(integers == null) {
         return null;
      }

      int[] primitives = new int[integers.length];

      for(int i = 0; i < integers.length; i++) {
         // Each Integer is unboxed to its exact int value, e.g. {3, -7} becomes {3, -7}, with no
         // widening or narrowing.
         primitives[i] = integers[i];
      }

      return primitives;
   }
    public static long[] toPrimitiveArray(Long[] longs) {
      if(longs == null) {
         return null;
      }

      long[] primitives = new long[longs.length];

      for(int i = 0; i < longs.length; i++) {
         primitives[i] = longs[i];
      }

      return primitives;
   }
   public static double[] toPrimitiveArray(Double[] doubles) {
      if(doubles == null) {
         return null;
      }

      double[] primitives = new double[doubles.length];

      for(int i = 0; i < doubles.length; i++) {
         // Unboxing is exact here too: Double 2.5 becomes 2.5, and NaN or infinities pass through
         // unchanged.
         primitives[i] = doubles[i];
      }

      return primitives;
   }
    public static float[] toPrimitiveArray(Float[] floats) {
      if(floats == null) {
         return null;
      }

      float[] primitives = new float[floats.length];

      for(int i = 0; i < floats.length; i++) {
         // The loop writes every index, so no slot keeps the default 0.0f.
         primitives[i] = floats[i];
      }

      return primitives;
   }
}
