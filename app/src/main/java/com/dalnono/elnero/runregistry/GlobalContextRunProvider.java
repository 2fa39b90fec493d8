/*
 * Keeps run items built from the nodes in the global action context. A lookup listener marks the
 * provider as updating and schedules a rebuild on the Swing event thread. The rebuild drops nodes
 * without a ElneroEntity, lets the subclass build items and refresh favourites, then fires
 * PROP_ITEMS_CHANGED. Subclasses supply createItems and updateFavorites, and also filter text, run
 * and getPosition, which are not implemented here.
 */
package com.dalnono.elnero.runregistry;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;

/**
 * Rebuilds its items whenever the global action context changes, keeping only nodes whose lookup
 * holds a ElneroEntity.
 */
public abstract class GlobalContextRunProvider implements RunProvider {
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Result over Node instances in the global context; each rebuild reads its current contents
     * again.
     */
    private final Lookup.Result<Node> _result;
    /**
     * Stays empty until the first context change, since the constructor triggers no rebuild.
     */
    private List<RunProviderItem> _items = Collections.EMPTY_LIST;
    /**
     * Set on the thread that sees the change, cleared on the event thread once the new items are
     * in place.
     */
    private boolean _isUpdating = false;
    
    public GlobalContextRunProvider() {
        Lookup.Template template = new Lookup.Template(Node.class);
        _result = Utilities.actionsGlobalContext().lookup(template);
        _result.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent ev) {
                updateItemsLater();
            }
        });
    }
    
    /**
     * Gets only nodes holding a ElneroEntity, possibly none; the returned list becomes _items as
     * is.
     */
    protected abstract List<RunProviderItem> createItems(Node[] nodes);
    /**
     * Called after _items is replaced, so it sees the new items.
     */
    protected abstract void updateFavorites();

    @Override
    public List<RunProviderItem> getItems(String component) {
        // One list serves every component. _items is replaced rather than mutated, so an earlier
        // view keeps showing the old list.
        return Collections.unmodifiableList(_items);
    }

    @Override
    public boolean isUpdating() {
        return _isUpdating;
    }
    
    protected void updateItemsLater() {
        _isUpdating = true;
        // Each change queues its own rebuild, and each one reads whatever the result holds when it
        // runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateItems();
            }
        });
    }

    protected void updateItems() {
        List<Node> newNodes = new ArrayList<Node>(_result.allInstances());
        Node[] entityNodes = filterEntityNodes(newNodes);
        _items = createItems(entityNodes);
        updateFavorites();
        // Cleared before firing, so listeners already see isUpdating false.
        _isUpdating = false;
        fireItemsChanged();
    }

    private Node[] filterEntityNodes(List<Node> newNodes) {
        List<Node> nodes = new ArrayList<Node>();
        for (Node node : newNodes) {
            // Order is kept: nodes [a with entity, b without, c with] give [a, c].
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            if(entity != null){
                nodes.add(node);
            }
        }
        return nodes.toArray(new Node[nodes.size()]);
    }

    protected void fireItemsChanged() {
        // Old value is null, so PropertyChangeSupport fires even if the list looks unchanged.
        _changeSupport.firePropertyChange(RunProvider.PROP_ITEMS_CHANGED, null, Collections.unmodifiableList(_items));
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
