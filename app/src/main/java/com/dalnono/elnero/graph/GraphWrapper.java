/*
 * Makes a D graph editable in terms of entities and links. add and connect obtain new Y and H
 * values from the graph and record each pairing in both directions through set, while the remove
 * methods hand the mapped value back to the graph and drop the reverse entry. A listener attached
 * in the constructor turns graph event codes into the protected on* hooks, then notifies
 * ElneroGraphListeners, and the removal hooks clear stale reverse entries. Each public mutation
 * runs inside a beginUpdate/endUpdate pair, and property change listeners are kept separately for
 * subclasses such as DirtyTrackingGraphWrapper.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import dalrarel.A.A.C;
import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.__;

/**
 * Wraps a yFiles graph, keeping the entity and link maps in step with its nodes and edges.
 *
 */
public class GraphWrapper
        extends GraphStructureWrapper
        implements ElneroGraph
{
    /**
     * _listeners is created lazily by listeners(), so fireGraphEvent and removeElneroGraphListener
     * must null-check it; _propertyChangeListeners is created eagerly in the constructor.
     */
    private Collection<ElneroGraphListener> _listeners;
    private List<EventListener> _propertyChangeListeners;

    protected GraphWrapper(D graph)
    {
        super(graph);
        // The list must exist before attachListeners runs: once the graph listener is attached, a
        // hook overridden in DirtyTrackingGraphWrapper can reach firePropertyChange.
        _propertyChangeListeners = Collections.synchronizedList(new LinkedList<EventListener>());
        attachListeners(graph);
    }

    private Collection<ElneroGraphListener> listeners()
    {
        if (_listeners == null) {
            _listeners = Collections.synchronizedList(new LinkedList<ElneroGraphListener>());
        }
        return _listeners;
    }

    private void attachListeners(D graph)
    {
        // Turns the graph's numeric event codes into the protected hooks, then tells the graph
        // listeners. Subclasses extend those hooks rather than listening to the graph directly.
        graph.A(new __()
        {
            public void onGraphEvent(C ge)
            {
                // Codes with no case return early, so they reach neither the hooks nor the
                // ElneroGraphListeners. Codes 7 and 9 both lead to onEdgeChanged.
                switch (ge.C()) {
                    case 0:
                        GraphWrapper.this.onNodeCreated((Y) ge.A());
                        break;
                    case 6:
                        GraphWrapper.this.onNodeChanged((Y) ge.A());
                        break;
                    case 1:
                        GraphWrapper.this.onEdgeCreated((H) ge.A());
                        break;
                    case 7:
                    case 9:
                        GraphWrapper.this.onEdgeChanged((H) ge.A());
                        break;
                    case 3:
                        GraphWrapper.this.onNodeRemoved((Y) ge.A());
                    case 10:
                        GraphWrapper.this.onSubGraphInserted();
                        break;
                    case 5:
                        GraphWrapper.this.onEdgeRemoved((H) ge.A());
                        break;
                    case 11:
                        GraphWrapper.this.onSubGraphRemoved();
                        break;
                    default:
                        return;
                }
                // The event carries the affected Y only when ge.A() is one; edge and subgraph
                // events are reported with null.
                GraphWrapper.this.fireGraphEvent(new ElneroGraphEvent(GraphWrapper.this, ge.A() instanceof Y ? (Y) ge.A() : null));
            }
        });
    }

    protected void onEdgeCreated(H edge)
    {
    }

    protected void onEdgeChanged(H edge)
    {
    }

    protected void onNodeCreated(Y node)
    {
    }

    protected void onNodeChanged(Y node)
    {
    }

    protected void onEdgeRemoved(H edge)
    {
        // Drops the reverse entry so edge(link), links() and linkCount no longer report the link.
        // A null from link(edge) means nothing was mapped, and nothing is done.
        ElneroLink link = link(edge);
        if (link != null) {
            linkMap().remove(link);
        }
    }

    protected void onNodeRemoved(Y node)
    {
        ElneroEntity entity = entity(node);
        if (entity != null) {
            entityMap().remove(entity);
        }
    }

    protected void onSubGraphInserted()
    {
    }

    protected void onSubGraphRemoved()
    {
    }

    private void fireGraphEvent(ElneroGraphEvent evt)
    {
        // Until the first addElneroGraphListener call no list exists, so events are dropped
        // without allocating one.
        if (this._listeners != null) {
            for (ElneroGraphListener listener : this._listeners) {
                listener.graphChanged(evt);
            }
        }
    }

    @Override
    public void add(ElneroEntity entity)
    {
        addAsNode(entity);
    }

    public Y addAsNode(ElneroEntity entity)
    {
        return create(entity);
    }

    @Override
    public void remove(ElneroEntity entity)
    {
        beginUpdate();
        // The reverse entry is also removed explicitly, so the entity is dropped even when
        // node(entity) is null and no graph call is made.
        Y node = node(entity);
        if (node != null) {
            graph().B(node);
        }
        entityMap().remove(entity);
        endUpdate();
    }

    @Override
    public void connect(ElneroEntity source, ElneroEntity target, ElneroLink link)
    {
        connectWithEdge(source, target, link);
    }

    public H connectWithEdge(ElneroEntity source, ElneroEntity target, ElneroLink link)
    {
        ElneroLink useLink;

        // A missing endpoint is added on demand, so connect also works as add for new entities. A
        // null link is replaced by a GenericLink with a fresh LinkID, which callers can recover
        // only through link() on the returned edge.
        beginUpdate();

        Y srcNode = node(source);
        if (srcNode == null) {
            srcNode = create(source);
        }

        Y targetNode = node(target);
        if (targetNode == null) {
            targetNode = create(target);
        }

        if (link != null) {
            useLink = link;
        } else {
            useLink = new GenericLink(LinkID.create());
        }

        H edge = create(srcNode, targetNode, useLink);
        endUpdate();

        return edge;
    }

    @Override
    public void remove(ElneroLink link)
    {
        beginUpdate();

        H edge = edge(link);
        if (edge != null) {
            graph().H(edge);
        }
        linkMap().remove(link);
        endUpdate();
    }

    private H create(Y srcNode, Y targetNode, ElneroLink link)
    {
        // Opens its own beginUpdate/endUpdate pair even when connectWithEdge already has one open;
        // the node-creating create below does the same.
        beginUpdate();
        H edge = graph().A(srcNode, targetNode);
        set(edge, link);
        endUpdate();

        return edge;
    }

    private Y create(ElneroEntity entity)
    {
        beginUpdate();

        Y node = graph().Ë();
        set(node, entity);

        endUpdate();
        return node;
    }

    @Override
    public void addElneroGraphListener(ElneroGraphListener listener)
    {
        // The first registration creates the listener list.
        listeners().add(listener);
    }


    @Override
    public void removeElneroGraphListener(ElneroGraphListener listener)
    {
        if (_listeners != null) {
            _listeners.remove(listener);
        }
    }


    public void connect(ElneroEntity source, ElneroEntity target)
    {
        connect(source, target, null);
    }


    @Override
    public void beginUpdate()
    {
        graph().ã();
    }

    @Override
    public void endUpdate()
    {
        graph().Ð();
    }

    /**
     * Package-private so DataAcceptors can register values. A null entity is ignored, while a null
     * node with a non-null entity is caught only when assertions are enabled. Writing both
     * directions here is what keeps entity(node) and node(entity) consistent; set for edges
     * follows the same rules.
     */
    void set(Y node, ElneroEntity entity)
    {
        if (entity == null) {
            return;
        }

        assert node != null;

        nodeMap().set(node, entity);
        entityMap().put(entity, node);
    }

    void set(H edge, ElneroLink link)
    {
        if (link == null) {
            return;
        }

        assert edge != null;

        edgeMap().set(edge, link);
        linkMap().put(link, edge);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeListeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeListeners.remove(listener);
    }

    protected void firePropertyChange(String propertyName,
            Object oldValue,
            Object newValue)
    {
        // Listeners are copied to an array so one added or removed during dispatch does not
        // disturb the loop. The list is typed EventListener, but only addPropertyChangeListener
        // adds to it, so the store into PropertyChangeListener[] succeeds. A new event object is
        // built for each listener.
        PropertyChangeListener[] arr =
                _propertyChangeListeners.toArray(
                new PropertyChangeListener[0]);
        for (int i = 0; i < arr.length; ++i) {
            arr[i].propertyChange(new PropertyChangeEvent(this,
                    propertyName,
                    oldValue,
                    newValue));
        }
    }

}
