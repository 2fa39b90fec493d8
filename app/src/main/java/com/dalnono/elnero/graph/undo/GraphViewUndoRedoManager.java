/*
 * Keeps at most one undo/redo model per graph, stored in the graph's user data under the model
 * class name. create also starts transaction recording for that graph, while get only reads the
 * stored model and returns null if none was created.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

public class GraphViewUndoRedoManager extends UndoRedoManager {

    public synchronized UndoRedoModel create(GraphID graphID){
        GraphUserData gud =GraphUserData.forGraph(graphID);
        String key = UndoRedoModel.class.getName();
        
        // If a model is already stored for this graph, create fails with IllegalStateException
        // before any new listeners are registered.
        UndoRedoModel undoRedo = (UndoRedoModel) gud.get(key);
        if(undoRedo != null){
            throw new IllegalStateException("Only one undo/redo model may be added to a graph!");
        }
        
        undoRedo = new UndoRedoModel();
        // The recorder is not held here; initialize registers its listeners with the graph's
        // transactor and the lifecycle manager. Recording looks the model up by graph ID, so
        // nothing is recorded until the put below stores it.
        TransactorUndoRedoManager transactorUndoRedo = new TransactorUndoRedoManager(graphID);
        transactorUndoRedo.initialize();
        
        gud.put(key, undoRedo);
        
        return undoRedo;
    }
    
    @Override
    public synchronized UndoRedoModel get(GraphID graphID){
        GraphUserData gud =GraphUserData.forGraph(graphID);
        String key = UndoRedoModel.class.getName();
        return (UndoRedoModel) gud.get(key);
    }
}
