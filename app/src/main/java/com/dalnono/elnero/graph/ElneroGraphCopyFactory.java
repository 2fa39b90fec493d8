package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Map;
import java.util.Set;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.D.m;

/**
 * Abstract copy factory: subclasses decide how each entity and link is duplicated for the copied
 * graph.
 */
public abstract class ElneroGraphCopyFactory extends m._B
{
    public ElneroGraphCopyFactory( m._E creator )
    {
        super( creator );
    }
    
    @Override
    protected void postCopyData( D source, D target, Map nodeMap, Map edgeMap ){
        super.postCopyData( source, target, nodeMap, edgeMap );
        
        
        GraphWrapper sourceWrapper = ElneroGraphManager.getWrapper(source);
        GraphWrapper targetWrapper = ElneroGraphManager.getWrapper(target);
        
        // Each target node gets whatever copyEntity returns for its source entity, so subclasses
        // control whether the copies share state.
        for( Map.Entry<Y, Y> entityEntry : (Set<Map.Entry<Y, Y>>) nodeMap.entrySet()) {       
            Y targetNode = entityEntry.getValue();
            Y sourceNode = entityEntry.getKey(); 
            targetWrapper.set(targetNode, copyEntity(
                    sourceWrapper.entity(sourceNode)));
        }
        
        for( Map.Entry<H, H> linkEntry : (Set<Map.Entry<H, H>>) edgeMap.entrySet()) {       
            H targetLink = linkEntry.getValue();
            H sourceLink = linkEntry.getKey(); 
            targetWrapper.set(targetLink, copyLink(
                    sourceWrapper.link(sourceLink)));
        }
        
        // Runs last and skips keys the target already has, so providers on the target are never
        // overwritten. The wrapper key lacks the "elnero.copy." prefix, so the source wrapper is
        // never carried over.
        copyAdditionalDataProviders( source, target );
    }
    
    // Copies data providers keyed with the "elnero.copy." prefix that the target graph does not have yet.
    private void copyAdditionalDataProviders(D source, D target){
        for( Object key : source.Å()){
            if(target.G(key) == null){
                if(key.toString().startsWith("elnero.copy.")){
                    K copy = source.G(key);
                    copy = copyDataProvider(key, copy);
                    target.A(key, copy);
                }
            }
        }
    }

    /**
     * The default returns the same provider object, so source and target share it. Override this
     * to give the copy its own provider.
     */
    protected K copyDataProvider(Object key, K copy){
        return copy;
    }           
    
    
    
    protected abstract ElneroEntity copyEntity(ElneroEntity sourceEntity);
    protected abstract ElneroLink copyLink(ElneroLink sourceLink);
}
