package com.dalnono.elnero.runregistry;

import java.util.Comparator;

/**
 * Orders run providers by ascending position; providers at the same position are ordered by
 * class name so that distinct providers never compare equal.
 */
public class RunProviderComparator implements Comparator<RunProvider> {

    @Override
    public int compare(RunProvider o1, RunProvider o2) {
        // Integer.compare cannot overflow the way a subtraction of extreme positions could. Ties
        // fall back to the class name.
        int result = Integer.compare(o1.getPosition(), o2.getPosition());
        if (result == 0) {
            result = o1.getClass().getName().compareTo(o2.getClass().getName());
        }
        return result;
    }
}
