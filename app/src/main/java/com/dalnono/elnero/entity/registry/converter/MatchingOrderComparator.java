/*
 * Sorts entity specs by ascending conversion order, so lower orders are tried first when matching
 * values; equal orders compare as equal.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.Comparator;

public class MatchingOrderComparator implements Comparator<ElneroEntitySpec> {

  @Override
  public int compare(ElneroEntitySpec s1, ElneroEntitySpec s2) {
    if (s1.getConversionOrder() == s2.getConversionOrder()) {
      return 0;
    }
    return s1.getConversionOrder() < s2.getConversionOrder() ? -1 : +1;
  }
}
