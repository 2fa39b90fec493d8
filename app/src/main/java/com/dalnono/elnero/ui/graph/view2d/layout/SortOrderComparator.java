/*
 * Sorts Y nodes by up to three values in descending order, each value read through a K fetched by
 * name from the first node's H(). A later key only breaks ties left by the earlier one.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.Comparator;

import dalrarel.A.A.K;
import dalrarel.A.A.Y;

public class SortOrderComparator implements Comparator<Y> {
    /**
     * The three public names are the lookup strings; only the first must resolve, or compare
     * throws.
     */
    public static String FIRST_SORT_ORDER_DP_KEY = "SortOrderComparator.first";
    public static String SECOND_SORT_ORDER_DP_KEY = "SortOrderComparator.second";
    public static String THIRD_SORT_ORDER_DP_KEY = "SortOrderComparator.third";
    
    public int compare(Y n1, Y n2) {
        K first = n1.H().G(FIRST_SORT_ORDER_DP_KEY);
        K second = n1.H().G(SECOND_SORT_ORDER_DP_KEY);
        K third = n1.H().G(THIRD_SORT_ORDER_DP_KEY);
        
        if(first == null)
            throw new IllegalArgumentException("SortOrderComparator requires the key FIRST_SORT_ORDER_DP_KEY to be present in the graph");
        
        // Negating each result reverses natural order, so a value of 5 sorts before 3.
        int compare = -compare(n1, n2, first);
        if(compare == 0 && second != null) {
            compare = -compare(n1, n2, second);
            if(compare == 0 && third != null) {
                compare = -compare(n1, n2, third);
            }
        }
        return compare;
    }

    /**
     * Returns the natural order of the two values, or 0 when both are null.
     */
    private static int compare(Y n1, Y n2, K key) {
        Comparable t1 = (Comparable)key.get(n1);
        Comparable t2 = (Comparable)key.get(n2);
        if(t1 != null)
            return t1.compareTo(t2);
        else if(t2 != null)
            return -t2.compareTo(t1);
            
        return 0;
    }
}
