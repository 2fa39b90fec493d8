/*
 * Wraps an optional core layouter and cancels a common shift it gives the nodes. doLayout records
 * the U and N values of each node that isValid accepts, runs the core layouter, and, if all of
 * those nodes moved by about the same offset, adjustNodeLocations moves them back by it. isValid
 * asks the flag source stored in the graph under the key from setNodeProviderKey; with no key or
 * no source, it accepts every node.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import dalrarel.A.A.E;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;

public class PreventDriftLayouter implements n {
    private n _coreLayouter;
    private Object _nodeProviderKey;
    
    public void setNodeProviderKey(Object nodeProviderKey) {
        _nodeProviderKey = nodeProviderKey;
    }

    @Override
    public boolean canLayout(RA graph) {
        return true;
    }

    @Override
    public void doLayout(RA graph) {
        Map<Y, Point2D.Double> selected = new HashMap<Y, Point2D.Double>();
        E nodes = graph.¤();
        while(nodes.ok()){
            Y node = nodes.B();
            if(isValid(graph, node)){
                Point2D.Double p = new Point2D.Double(graph.U(node), graph.N(node));
                selected.put(node, p);
            }
            nodes.next();
        }
        
        // With no core layouter, or one that declines the graph, nothing moves: every offset is
        // zero and the undo below shifts by zero.
        if(_coreLayouter != null){
            if(_coreLayouter.canLayout(graph))
                _coreLayouter.doLayout(graph);
        }
        
        // if all valid nodes were shifted by roughly the same offset, undo that shift
        if(!selected.isEmpty()){
            double dx = 0.0;
            double dy = 0.0;
            boolean isSame = true;
            boolean first = true;
            
            // Each offset is compared only with the first entry, whichever one HashMap iteration
            // yields. Say the first node moved by (100, 20) and another by (130, 60): they differ
            // by 30 and 40, both within 50, so every accepted node is shifted by (-100, -20). A
            // node moved by (160, 20) differs by 60 and cancels the undo.
            double limit = 50.0; //tolerance
            for(Object obj : selected.entrySet()){
                Map.Entry entry = (Map.Entry)obj;
                Y node = (Y) entry.getKey();
                Point2D.Double p = (Point2D.Double) entry.getValue();
                if(first){
                    dx = graph.U(node)-p.x;
                    dy = graph.N(node)-p.y;
                    first = false;
                }else{
                    double curDx = graph.U(node)-p.x;
                    double curDy = graph.N(node)-p.y;
                    if(Math.abs(dx-curDx) > limit || Math.abs(dy-curDy) > limit){
                        isSame = false;
                        break;
                    }
                }
            }   
            if (isSame) {
                adjustNodeLocations(graph, -dx, -dy);
            }
        }
    }
    
    private void adjustNodeLocations(RA graph, double dx, double dy){
        E nodes = graph.¤();
        while(nodes.ok()){
            Y node = nodes.B();
            if (isValid(graph, node)) {
                graph.B(node,
                        graph.U(node) + dx,
                        graph.N(node) + dy);
            }
            nodes.next();
        }      
    }
    
    private boolean isValid(RA graph, Y node){
        if(_nodeProviderKey != null){
            K provider = graph.B(_nodeProviderKey);
            if (provider != null){
                return provider.getBool(node); 
            }
        }
        return true;
    }

    public void setCoreLayouter(n layouter) {
        _coreLayouter = layouter;
    }
}
