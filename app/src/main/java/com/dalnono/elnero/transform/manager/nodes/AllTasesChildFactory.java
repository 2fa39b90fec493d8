/*
 * Lists every TransformServerInfo from the default TransformServerRegistry, sorted by display
 * name, and wraps each one in a TasNode. The factory listens weakly to the registry and to each
 * node it creates. A registry add, change or remove, or a destroyed node, triggers an immediate
 * refresh that rebuilds the whole list. The other NodeListener callbacks do nothing.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.WeakListeners;

public class AllTasesChildFactory extends ChildFactory<TransformServerInfo> implements NodeListener, RepositoryListener {
    
    public AllTasesChildFactory() {
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        registry.addRepositoryListener(WeakListeners.create(RepositoryListener.class, this, registry));
    }
    
    @Override
    protected boolean createKeys(List<TransformServerInfo> toFill) {
        TransformServerRegistry registry = TransformServerRegistry.getDefault();
        for(TransformServerInfo tas : registry.getAll()){
            toFill.add(tas);
        }
        // The sort is case-sensitive: for "TAS b" and "TAS A", "TAS A" comes first because 'A'
        // sorts before 'b'.
        Collections.sort(toFill, new Comparator<TransformServerInfo>() {
            @Override
            public int compare(TransformServerInfo o1, TransformServerInfo o2) {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        return true;
    }
    
    @Override
    protected Node createNodeForKey(TransformServerInfo key) {
        TasNode tasNode = new TasNode(key);
        // This weak listener lets nodeDestroyed rebuild the list without the node holding a strong
        // reference to the factory.
        tasNode.addNodeListener(WeakListeners.create(NodeListener.class, this, tasNode));
        return tasNode;
    }

    @Override
    protected Node createWaitNode() {
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName("Getting TAS information...");
        return wait;
    }

    @Override
    public void childrenAdded(NodeMemberEvent nme) {
    }

    @Override
    public void childrenRemoved(NodeMemberEvent nme) {
    }

    @Override
    public void childrenReordered(NodeReorderEvent nre) {
    }

    @Override
    public void nodeDestroyed(NodeEvent ne) {
        // true refreshes on the calling thread, so the destroyed server's entry is recomputed from
        // the registry right away.
        refresh(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void onItemAdded(RepositoryEvent evt) {
        // Each registry event rebuilds the whole list instead of adjusting the one affected key.
        refresh(true);
    }

    @Override
    public void onItemChanged(RepositoryEvent evt) {
        refresh(true);
    }

    @Override
    public void onItemRemoved(RepositoryEvent evt) {
        refresh(true);
    }
}
