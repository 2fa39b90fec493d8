/*
 * Holds one factory per JVM, created lazily: the first getDefault call asks the global NetBeans
 * Lookup for a GraphMergerFactory, falls back to DefaultGraphMergerFactory, and caches the result
 * in a static field.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.util.SimilarStrings;

import org.openide.util.Lookup;

public abstract class GraphMergerFactory {
    private static GraphMergerFactory _default;
    public static GraphMergerFactory getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(GraphMergerFactory.class);
            if(_default == null){
                _default = new DefaultGraphMergerFactory();
            }
        }
        return _default;
    }
    
    /**
     * Each implementation decides which arguments it uses; the default factory ignores description
     * and needsLayouting.
     */
    public abstract GraphMerger create(SimilarStrings description, GraphMatchStrategy graphMatchStrat, GraphMergeStrategy graphMergeStrat, GraphMergeCallback cb, boolean needsLayouting, boolean useGraphStoreMatching, boolean cloneParts);
}
