/*
 * Extends GraphWrapper with a single dirty flag. Each structural hook (node or edge created,
 * changed or removed, and subgraph inserted or removed) first runs the base behaviour, including
 * GraphWrapper's cleanup of its reverse maps on removal, then calls markDirty. Observers
 * registered through addPropertyChangeListener get a PROP_DIRTY event only when the flag actually
 * flips, so a run of edits yields one false-to-true event until markClean resets it.
 */
package com.dalnono.elnero.graph;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;

/**
 * Listens for any changes to the graph structure and notifies listeners.
 *
 */
class DirtyTrackingGraphWrapper extends GraphWrapper
{
    public static String PROP_DIRTY = "dirty";

    private boolean _dirty;

    
    protected DirtyTrackingGraphWrapper(D graph)
    {
        super(graph);

        _dirty = false;
    }

    @Override
    protected void onEdgeCreated(H edge)
    {
        super.onEdgeCreated(edge);

        markDirty();
    }

    @Override
    protected void onEdgeChanged(H edge)
    {
        super.onEdgeChanged(edge);

        markDirty();
    }

    @Override
    protected void onNodeCreated(Y node)
    {
        super.onNodeCreated(node);

        markDirty();
    }

    @Override
    protected void onNodeChanged(Y node)
    {
        super.onNodeChanged(node);

        markDirty();
    }

    @Override
    protected void onEdgeRemoved(H edge)
    {
        super.onEdgeRemoved(edge);

        markDirty();
    }

    @Override
    protected void onNodeRemoved(Y node)
    {
        super.onNodeRemoved(node);

        markDirty();
    }

    @Override
    protected void onSubGraphInserted()
    {
        super.onSubGraphInserted();

        markDirty();
    }

    @Override
    protected void onSubGraphRemoved()
    {
        super.onSubGraphRemoved();

        markDirty();
    }

    public void markClean()
    {
        // The guard makes repeated markClean calls silent; only the transition from dirty to clean
        // is reported.
        if(_dirty)
        {
            _dirty = false;
            firePropertyChange(PROP_DIRTY, true, false);
        }
    }

    public void markDirty()
    {
        if(!_dirty)
        {
            _dirty = true;
            firePropertyChange(PROP_DIRTY, false, true);
        }
    }

    public boolean isDirty()
    {
        return _dirty;
    }

}
