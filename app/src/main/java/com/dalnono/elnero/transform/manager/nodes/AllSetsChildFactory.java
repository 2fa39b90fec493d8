/*
 * Lists every transform set from the default TransformSetRepository as a TransformSetNode, sorted
 * by name. The constructor registers this factory as a weak repository listener, and any add,
 * change or removal event calls refresh(false) to recompute the keys. Because the listener is
 * weak, the repository's reference alone does not keep the factory reachable.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

public class AllSetsChildFactory extends ChildFactory<TransformSet> implements RepositoryListener {
    public AllSetsChildFactory() {
        TransformSetRepository registry = TransformSetRepository.getDefault();
        // The registry is passed as the source so the weak wrapper can detach itself from it after
        // this factory is collected.
        registry.addRepositoryListener(WeakListeners.create(RepositoryListener.class, this, registry));
    }

    @Override
    protected boolean createKeys(List<TransformSet> toFill) {
        TransformSetRepository registry = TransformSetRepository.getDefault();
        toFill.addAll(registry.allSets());
        
        // The order uses String.compareTo on getName, which is case-sensitive, so "Zeta" comes
        // before "alpha".
        Collections.sort(toFill, new Comparator<TransformSet>() {
            @Override
            public int compare(TransformSet o1, TransformSet o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        
        // Returning true marks the key list as complete, so createKeys runs again only after the
        // next refresh.
        return true;
    }

    @Override
    protected Node createNodeForKey(TransformSet key) {
        return new TransformSetNode(key);
    }

    @Override
    protected Node createWaitNode() {
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName("Loading...");
        return wait;
    }

    @Override
    public void onItemAdded(RepositoryEvent evt) {
        // With false, the refresh does not have to run on the calling thread.
        refresh(false);
    }

    @Override
    public void onItemChanged(RepositoryEvent evt) {
        refresh(false);
    }

    @Override
    public void onItemRemoved(RepositoryEvent evt) {
        refresh(false);
    }
}
