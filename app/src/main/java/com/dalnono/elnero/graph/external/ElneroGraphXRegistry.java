/*
 * Maps GraphX integer ids onto the graph editors that are currently open. Each query walks
 * GraphEditorRegistry's open TopComponents and uses the GraphDataObject found in each one's
 * lookup, skipping components that have none. A graph's GraphX id is its GraphID value cast to
 * int, and nothing is cached, so a closed graph is absent from the next result.
 */
package com.dalnono.elnero.graph.external;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.external.api.GraphXDescriptor;
import com.dalnono.elnero.graph.external.api.GraphXException;
import com.dalnono.elnero.graph.external.api.GraphXRegistry;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.openide.windows.TopComponent;

public class ElneroGraphXRegistry extends GraphXRegistry{
    @Override
    public List<GraphXDescriptor> getGraphXDescriptors(){
        List<GraphXDescriptor> descriptors = new ArrayList<GraphXDescriptor>();
        
        Set<TopComponent> openTCs = GraphEditorRegistry.getDefault().getOpen();
        for (TopComponent tc : openTCs) {
            GraphDataObject gdo = tc.getLookup().lookup(GraphDataObject.class);
            if(gdo != null){
                GraphXDescriptor descriptor = getGraphXDescriptor(gdo);
                descriptors.add(descriptor);
            }
        }
        
        return descriptors;
    }
    
    @Override
    public GraphXDescriptor getGraphXDescriptor(int id) throws GraphXException{
        GraphDataObject gdo = getGraphDataObject(id);
        // An id with no open graph gives a null data object here, and that ends in the
        // GraphXException below rather than a null return.
        GraphXDescriptor descriptor = gdo == null ? null : getGraphXDescriptor(gdo);
        if(descriptor == null){
            throw new GraphXException("No open graph with id " + id);
        }
        return descriptor;
    }
    
    @Override
    public GraphID getGraphID(int id) throws GraphXException{
        GraphDataObject gdo = getGraphDataObject(id);
        if(gdo == null){
            throw new GraphXException("No open graph with id " + id);
        }
        return gdo.getGraphID();
    }
    
    private GraphDataObject getGraphDataObject(int id){
        Set<TopComponent> openTCs = GraphEditorRegistry.getDefault().getOpen();
        for (TopComponent tc : openTCs) {
            GraphDataObject gdo = tc.getLookup().lookup(GraphDataObject.class);
            // Returns the first open graph whose id matches. If two GraphID values cast to the
            // same int, the one found first is returned.
            if(gdo != null && id == getGraphXID(gdo.getGraphID())){
                return gdo;
            }
        }
        return null;
    }
    
    public static GraphXDescriptor getGraphXDescriptor(GraphDataObject gdo){
        Integer id = getGraphXID(gdo.getGraphID());
        String name = gdo.getName();
        return new GraphXDescriptor(id, name);
    }
    
    private static int getGraphXID(GraphID graphID){
        // If getValue returns a long, the cast keeps only its low 32 bits; for example 4294967301
        // (2^32 + 5) becomes 5.
        return (int) graphID.getValue();
    }
}
