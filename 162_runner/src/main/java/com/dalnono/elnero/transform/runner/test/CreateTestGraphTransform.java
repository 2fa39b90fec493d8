/*
 * Fills the given graph from the output of a RandomGraphGenerator configured with node and edge
 * counts taken from the context inputs. copyTo first creates one Person entity for each value the
 * first cursor yields and records that pairing in a map. It then replays each edge from the second
 * cursor as a connect between the mapped entities, so every entity exists before any edge is
 * added.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.HashMap;
import java.util.Map;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;

public class CreateTestGraphTransform implements Transform {
    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        // getInput returns the given default when no value is stored, so a run without inputs asks
        // for 5 nodes and 10 edges; a stored value that is not an Integer fails this cast with a
        // ClassCastException.
        int nodes = (Integer) context.getInput("nodes", 5);
        int edges = (Integer) context.getInput("edges", 10);
        context.log("Creating random test graph with " + nodes + " entities and " + edges + " edges.", TransformMessage.Severity.Info);
        RandomGraphGenerator generator = new RandomGraphGenerator();
        generator.setNodeCount(nodes);
        generator.setEdgeCount(edges);
        D testGraph = generator.generate();
        
        copyTo(graph, testGraph);
    }

    private void copyTo(ElneroGraph g, D g2) throws TransformException {
        // Keys are the values returned by nc.node(), which lets the edge loop find the entity
        // created for each endpoint; lookups depend on those values' equals and hashCode.
        Map<Y, ElneroEntity> objects = new HashMap<Y, ElneroEntity>();
        for(E nc = g2.Ñ(); nc.ok(); nc.next()){
            Y node = nc.node();
            ElneroEntity entity = createEntity("dalnono.Person");
            g.add(entity);
            objects.put(node, entity);
        }
        
        for(Z ce = g2.É(); ce.ok(); ce.next()){
            H e = ce.edge();
            // Both endpoints are looked up in the map filled by the first loop, using e.X() and
            // e.V() exactly as returned.
            g.connect(objects.get(e.X()), objects.get(e.V()));
        }
    }

    /**
     * A failed instantiation is wrapped in a TransformException that names the requested type, and
     * that exception propagates out of transform.
     */
    private ElneroEntity createEntity(String type) throws TransformException {
        try {
            EntityFactory f = EntityFactory.getDefault();
            EntityRegistry r = EntityRegistry.getDefault();
            ElneroEntity p = f.createInstance((ElneroEntitySpec) r.get(type));
            return p;
        } catch (TypeInstantiationException e){
            throw new TransformException("Error creating entity type " + type, e);
        }
    }
    
}
