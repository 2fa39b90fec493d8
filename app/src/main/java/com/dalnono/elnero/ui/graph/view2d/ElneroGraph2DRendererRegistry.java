/*
 * Keeps one ElneroGraph2DRenderer per graph in that graph's user data, keyed by the renderer class
 * name. The registry itself is a lazily created singleton, taken from the global Lookup when one
 * is registered there and constructed directly otherwise.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

import org.openide.util.Lookup;

public class ElneroGraph2DRendererRegistry {
    private static ElneroGraph2DRendererRegistry _default;
    /**
     * Synchronized, so concurrent first calls create one instance.
     */
    public static synchronized ElneroGraph2DRendererRegistry getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(ElneroGraph2DRendererRegistry.class);
            if(_default == null){
                _default = new ElneroGraph2DRendererRegistry();
            }
        }
        return _default;
    }
    
    void addRenderer(GraphID graphID, ElneroGraph2DRenderer renderer){
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = ElneroGraph2DRenderer.class.getName();
        gud.put(key, renderer);
    }
    /**
     * Throws IllegalArgumentException instead of returning null when addRenderer was never called
     * for the graph.
     */
    public ElneroGraph2DRenderer getRenderer(GraphID graphID){
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = ElneroGraph2DRenderer.class.getName();
        ElneroGraph2DRenderer renderer = (ElneroGraph2DRenderer) gud.get(key);
        if(renderer == null) {
            throw new IllegalArgumentException("No ElneroGraph2DRenderer found for graphID '" + graphID + "'");
        }else{
            return renderer;
        }
    } 
}
