/*
 * Undo/redo executor that runs each command through the default executor and shows significant
 * ones in the status bar. It then refreshes the views of every graph the command touched. Graph
 * IDs are collected recursively from batch and graph commands and mapped to view graphs through
 * the graph manager. Each view graph that is an SA has ć invoked on it. Failures during undo or
 * redo are printed and swallowed, so the refresh still happens when the command throws.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public class GraphViewUndoRedoExecutor extends DefaultUndoRedoExecutor {
    @Override
    public void undo(Command cmd) {
        try {
            super.undo(cmd);
            if(cmd.isSignificant()){
                StatusDisplayer.getDefault().setStatusText("Undo (" + cmd.getDescription() + ")");
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        // This runs after the try block, so views are refreshed even when the undo failed partway.
        updateViews(cmd);
    }
    
    @Override
    public void redo(Command cmd) {
        try {
            super.redo(cmd);
            if(cmd.isSignificant()){
                StatusDisplayer.getDefault().setStatusText("Redo (" + cmd.getDescription() + ")");
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        updateViews(cmd);
    }
    
    private void updateViews(Command cmd){
        updateViews(getViewGraphs(getGraphIDs(cmd)));
    }
    
    private void updateViews(Set<D> graphs){
        for (D graph : graphs) {
            if(graph instanceof SA){
                ((SA)graph).ć();
            }
        }
    }
    
    /**
     * Nested batches are flattened by recursion, and the set drops duplicates. For example, a
     * batch with two commands on graph A and one on graph B yields {A, B}, so each view is
     * refreshed once. Commands that are neither batch nor graph commands add nothing.
     */
    private Set<GraphID> getGraphIDs(Command cmd){
        Set<GraphID> graphs = new HashSet<>();
        
        if(cmd instanceof BatchCommand){
            BatchCommand batchCmd = (BatchCommand) cmd;
            List<Command> commands = batchCmd.getCommands();
            for (Command command : commands) {
                graphs.addAll(getGraphIDs(command));
            }
        }
        else if(cmd instanceof GraphCommand){
            GraphCommand graphCmd = (GraphCommand) cmd;
            graphs.add(graphCmd.getGraphID());
        }
        
        return graphs;
    }
    
    private Set<D> getViewGraphs(Set<GraphID> graphIDs){
        Set<D> viewGraphs = new HashSet<>();
        for (GraphID graphID : graphIDs) {
            // There is one wrapper lookup per distinct ID, and the result set removes repeated
            // view graphs.
            D viewGraph = ElneroGraphManager.getWrapper(graphID).getGraph();
            viewGraphs.add(viewGraph);
        }
        return viewGraphs;
    }
}
