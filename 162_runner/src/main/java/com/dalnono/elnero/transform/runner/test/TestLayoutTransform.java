/*
 * Gives every entity in the input graph twenty new children, each an "elnero.Person" created
 * through the default entity factory and connected from that parent. The entity list is
 * snapshotted into a list before any children are added. Cancellation is checked before each
 * parent and before each child, and a cancelled run returns without the final progress update.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestLayoutTransform implements Transform
{
    @Override
    public void transform(ElneroGraph inputGraph, TransformContext tc) throws TransformException
    {
        // Fixed per parent, so a graph of 3 entities receives 60 new children and 60 connections.
        final int childCount = 20;
        final Random random = new Random();
        
        tc.log("Adding " + childCount + " children to all selected entities.", TransformMessage.Severity.Info);
        
        // copy the entities first, the graph is modified while adding children
        List<ElneroEntity> entities = new ArrayList<ElneroEntity>();
        for(ElneroEntity entity : inputGraph.entities())
        {
            entities.add(entity);
        }
        for(ElneroEntity parent : entities)
        {
            if(tc.isCancelled())
            {
                return;
            }
            for(int i=0; i<childCount; i++)
            {
                if(tc.isCancelled())
                {
                    return;
                }
                try
                {
                    ElneroEntity child = (ElneroEntity)EntityFactory.getDefault().createInstance("elnero.Person");
                    // Values come from an unseeded random int, so they may be negative and are not
                    // guaranteed unique.
                    child.setValue("Child " + random.nextInt());
                    inputGraph.add(child);
                    inputGraph.connect(parent, child);
                }
                catch (TypeInstantiationException ex)
                {
                    // Children added before the failure remain in the graph, because nothing is
                    // rolled back.
                    throw new TransformException("Error creating entity", ex);
                }
            }
        }
        
        // Reached only when the whole run finished uncancelled.
        tc.updateProgress("done", true);
    }
}
