/*
 * Moves transform result handling onto the Swing event thread by deferring the base handler's
 * context notifications and graph updates with SwingUtilities.invokeLater. Before a graph update
 * is queued, the open graph editors are searched for the one whose graph ID matches the run
 * context's target graph. If none is open, the result is dropped with a console message. Otherwise
 * the base update runs later on the event thread, followed by a sound when the result holds at
 * least one entity.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.adapter.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformResultHandler;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;

public class UITransformResultHandler extends DefaultTransformResultHandler {
    public UITransformResultHandler() {
    }
    
    @Override
    protected void notifyContext(final TransformRunContext ctx, final boolean transformComplete) {
        // The base notification runs later on the event dispatch thread, so this method returns
        // before the context has been notified.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                UITransformResultHandler.super.notifyContext(ctx, transformComplete);
            }
        });
    }
    
    @Override
    protected void handleGraphUpdate(final TransformRunContext ctx,final TransformDefinition transform,final TransformResult result,final Map<EntityID,ElneroEntity> inputEntities) {
        // The editor lookup runs on the calling thread before anything is queued, and the queued
        // task does not repeat it.
        TopComponent tc = findTopComponent(ctx);
        if (tc == null) {
            System.out.println("No graph found for transform result. Graph already closed?");
        }else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    UITransformResultHandler.super.handleGraphUpdate(ctx, transform, result, inputEntities);

                    // The sound plays only for results with at least one entity; an empty result
                    // updates the graph silently.
                    if(result.getEntityCount()>0) {
                        SoundPlayer.instance().play("txresult");
                    }
                }
            });
        }
    }

    private static TopComponent findTopComponent(TransformRunContext ctx){
        // The raw set from getOpen is cast through a raw Set to iterate it as TopComponents.
        // Components without a GraphCookie in their lookup are skipped, and the first one whose
        // graph ID equals the target is returned.
        for (TopComponent tc : (Set<TopComponent>) (Set) GraphEditorRegistry.getDefault().getOpen()) {
            GraphCookie gc = (GraphCookie) tc.getLookup().lookup(GraphCookie.class);
            if (gc != null) {
                GraphID graphID = gc.getGraphID();
                if(ctx.getTargetGraphID().equals(graphID)) {
                    return tc;
                }
            }
        }
        return null;
    }
}
