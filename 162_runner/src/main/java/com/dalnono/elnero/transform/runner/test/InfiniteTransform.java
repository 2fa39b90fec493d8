/*
 * Grows the graph generation by generation until the run is cancelled or a generation comes out
 * empty. After a one-second pause it snapshots the current entities and gives each of them some
 * new children, and the children of one generation become the parent list for the next. The _index
 * counter numbers children across all generations. Every child triggers a progress update carrying
 * the graph, a debug log line and a one-second pause. Cancellation is polled before and after the
 * snapshot, per parent and per child.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Iterator;
import java.util.LinkedList;

import dalrarel.A.D.J;

public class InfiniteTransform implements Transform {
    private J _random;
    private int _index = 0;

    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        sleep(1000);
        if(context.isCancelled()){
            return;
        }
        _random = new J(System.currentTimeMillis());
        // Entities are copied into a list first so the parent list is fixed before any child is
        // added.
        LinkedList<ElneroEntity> entities = new LinkedList<ElneroEntity>();
        for(ElneroEntity e : graph.entities()){
            entities.add(e);
        }
        
        if(context.isCancelled()){
            return;
        }
        createChildren(graph, context, entities);
    }

    /**
     * Each level recurses on the children it created unless cancelled, so cancellation or a level
     * without children are the only exits.
     */
    private void createChildren(ElneroGraph graph, TransformContext context, LinkedList<ElneroEntity> entities) throws TransformException {
        Iterator<ElneroEntity> it = entities.iterator();
        LinkedList<ElneroEntity> newEntities = new LinkedList<ElneroEntity>();
        while(it.hasNext() && !context.isCancelled()){
            addChildren(graph, context, it.next(), newEntities);
        }
        if(!context.isCancelled() && !newEntities.isEmpty()){
            createChildren(graph, context, newEntities);
        }
    }
    
    private void addChildren(ElneroGraph graph, TransformContext context, ElneroEntity parent, LinkedList<ElneroEntity> list) throws TransformException {
        // Drawn anew for each parent from _random, which transform reseeds from the clock on every
        // run.
        int childCount = _random.nextInt(15);
        for(int n=0;n<childCount;n++){
            if(context.isCancelled()){
                return;
            }
            ElneroEntity e = new GenericEntity("elnero.Person");
            e.setValue("Child " + _index++);
            graph.add(e);
            list.addLast(e); 
            graph.connect(parent, e);
            // Passing true attaches the whole graph to each progress result.
            context.updateProgress("Added entity " + e, true);
            context.log("Added Child " + _index, TransformMessage.Severity.Debug);

            sleep(1000);
        }
    }
    
    /**
     * Pauses the calling thread; an interrupt cuts the pause short and is swallowed, so stopping
     * relies on the isCancelled checks rather than on interruption.
     */
    private static void sleep(int millis) throws TransformException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e){
        }

    }
}
