/*
 * Orders configurations by ascending priority: priorities 1 and 5 give -4, so 1 comes first.
 */
package com.dalnono.elnero.importexport;

import java.util.Comparator;

public class ConfigComparator implements Comparator<Config> {
    @Override
    public int compare(Config o1, Config o2) {
        return o1.getPriority() - o2.getPriority();
    }
}
