/*
 * Collects transform messages per graph and per input entity in the shared TransformMessageCache
 * map, and ages them out on a repeating Swing timer. handle passes each batch to the event thread,
 * which appends it under the run's target graph and the entity's ID, then starts the timer.
 * onTimer runs on the event thread as well, so it never overlaps with an append. On each tick it
 * drops expired messages, empty entity lists and graphs whose store is closed or gone, and calls ć
 * on each remaining graph's view graph. clear empties the whole map in one step.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformMessageCache;
import com.dalnono.elnero.transform.runner.api.TransformMessageCacheManager;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.GraphViewRegistry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class DefaultTransformMessageCacheManager extends TransformMessageCacheManager
{
    private static final Logger LOG = Logger.getLogger(DefaultTransformMessageCacheManager.class.getName());

    /**
     * Fires every 3000 ms on the event thread once started; starting an already running Swing
     * timer has no further effect, so calling start after every batch is harmless.
     */
    private final Timer timer = new Timer(3000, (e) -> onTimer());

    public void handle(TransformRunContext ctx, ElneroEntity inputEntity, List<TransformMessage> messages)
    {
        // The cache is only touched on the event thread; the sweep starts with the first messages.
        SwingUtilities.invokeLater(() -> {
            handledInEdt(ctx, inputEntity, messages);
            timer.start();
        });
    }

    @Override
    public void clear()
    {
        // Empties the cache for every graph, not only the topmost one.
        TransformMessageCache.getInstance().getMessages().clear();

        // Only the topmost editor's view graph gets the ć call here. With the map now empty, the
        // timer reaches no other graph's view either.
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null)
        {
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null)
            {
                GraphView graphView = cookie.getGraphView();
                SA graph = graphView.getViewGraph();
                graph.ć();
            }
        }
    }

    private void handledInEdt(TransformRunContext ctx, ElneroEntity inputEntity, List<TransformMessage> messages)
    {
        try
        {
            // Null or empty batches add nothing, so no empty graph or entity entry is created just
            // to sit until the next sweep.
            if (messages != null && !messages.isEmpty())
            {
                GraphID graphID = ctx.getTargetGraphID();
                EntityID entityID = inputEntity.getID();
                cacheMessages(graphID, entityID, messages);
                logMessages();
            }
        }
        catch (Exception ex)
        {
            // Exceptions from the store lookup are printed and swallowed, so timer.start in handle
            // still runs after a failed append.
            Exceptions.printStackTrace(ex);
        }
    }

    private void cacheMessages(GraphID graphID, EntityID entityID, List<TransformMessage> messages) throws GraphStoreException
    {
        // Messages for a graph whose store is not open are dropped rather than cached under an
        // entry the next sweep would remove anyway.
        if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID))
        {
            List<TransformMessage> entityMsgs = getEntityMessages(graphID, entityID);
            entityMsgs.addAll(messages);
        }
    }

    private void onTimer()
    {
        try
        {
            // Iterates the live map and removes entries through itr so the loop can continue after
            // a removal.
            Iterator<Map.Entry<GraphID, TransformMessageCache.GraphMessages>> itr = TransformMessageCache.getInstance().getMessages().entrySet().iterator();
            while (itr.hasNext())
            {
                Map.Entry<GraphID, TransformMessageCache.GraphMessages> entry = itr.next();
                GraphID graphID = entry.getKey();
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(graphID))
                {
                    TransformMessageCache.GraphMessages graphMsgs = entry.getValue();
                    removeOldMessages(graphMsgs);
                    // removeOldMessages has already removed entity lists that became empty, so an
                    // empty graphMsgs means that no entity of this graph has messages left.
                    if (graphMsgs.isEmpty())
                    {
                        itr.remove();
                        logMessages();
                    }
                    
                    // This runs even when the graph's entry was just removed, so the view graph
                    // still gets ć after its last messages expire.
                    GraphView view = GraphViewRegistry.get(graphID);
                    if(view != null){
                        SA graph = view.getViewGraph();
                        if(graph != null){
                            graph.ć();
                        }
                    }
                }
                else
                {
                    // A graph that no longer exists or is closed loses all its cached messages at
                    // once.
                    itr.remove();
                    logMessages();
                }
            }
        }
        catch (Exception ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    private void removeOldMessages(TransformMessageCache.GraphMessages graphMsgs)
    {
        // The lifetime is read once per graph and compared against a single now, so every message
        // in this sweep is judged at the same instant.
        int messageLifeTimeMillis = TransformMessageCache.getInstance().getMessageLifetimeMillis();
        long time = System.currentTimeMillis();

        Iterator<Map.Entry<EntityID, List<TransformMessage>>> mapItr = graphMsgs.entrySet().iterator();
        while (mapItr.hasNext())
        {
            List<TransformMessage> messages = mapItr.next().getValue();
            Iterator<TransformMessage> itr = messages.iterator();
            while (itr.hasNext())
            {
                TransformMessage msg = itr.next();
                // The comparison is strict. With a lifetime of 60000 ms, a message 61000 ms old is
                // removed and one exactly 60000 ms old is kept until the next tick.
                if (time - msg.getTimestamp().getTime() > messageLifeTimeMillis)
                {
                    itr.remove();
                }
            }
            // Removing drained lists keeps graphMsgs.isEmpty() meaningful for the caller.
            if (messages.isEmpty())
            {
                mapItr.remove();
            }
        }
    }

    private List<TransformMessage> getEntityMessages(GraphID graphID, EntityID entityID)
    {
        Map<GraphID, TransformMessageCache.GraphMessages> cachedMsgs = TransformMessageCache.getInstance().getMessages();
        TransformMessageCache.GraphMessages graphMsgs = getGraphMessages(cachedMsgs, graphID);
        return getEntityMessages(graphMsgs, entityID);
    }

    /**
     * Get-or-create: the first message for a graph inserts a new GraphMessages into the shared
     * map.
     */
    private TransformMessageCache.GraphMessages getGraphMessages(Map<GraphID, TransformMessageCache.GraphMessages> cachedMsgs, GraphID graphID)
    {
        TransformMessageCache.GraphMessages graphMsgs = cachedMsgs.get(graphID);
        if (graphMsgs == null)
        {
            graphMsgs = new TransformMessageCache.GraphMessages();
            cachedMsgs.put(graphID, graphMsgs);
        }
        return graphMsgs;
    }

    private List<TransformMessage> getEntityMessages(TransformMessageCache.GraphMessages graphMsgs, EntityID entityID)
    {
        // Get-or-create per entity: the returned list is the one stored in the map, so addAll in
        // cacheMessages changes the cache directly.
        List<TransformMessage> entityMsgs = graphMsgs.get(entityID);
        if (entityMsgs == null)
        {
            entityMsgs = new LinkedList<TransformMessage>();
            graphMsgs.put(entityID, entityMsgs);
        }
        return entityMsgs;
    }

    private void logMessages()
    {
        // Checking the level first avoids building the string of the whole cache when FINE logging
        // is off.
        if (LOG.isLoggable(Level.FINE))
        {
            LOG.fine("Cached messages: " + TransformMessageCache.getInstance().getMessages());
        }
    }

    private void runHandledInEdt(final TransformRunContext ctx, final ElneroEntity inputEntity, final List messages)
    {
        handledInEdt(ctx, inputEntity, messages);
    }
}
