/*
 * Lists transform definitions from a fixed list of named repositories. A definition is kept only
 * if it is not Hidden and the default TransformServerRegistry reports its name through
 * exists(name, true). Keys from all repositories are merged into one list sorted by display name,
 * and each becomes a TransformNode carrying this factory's checked flag. Listening to repositories
 * is not set up at construction: onShow adds this factory as a strong listener and onHide removes
 * it, so the calls must be paired to stop updates and let the factory be released. Repository
 * events and destroyed nodes trigger an immediate refresh.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.Visibility;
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

public class AllTransformsChildFactory extends ChildFactory<TransformDefinition> implements NodeListener, RepositoryListener {
    /**
     * Names are resolved in TransformRepositoryRegistry on every onShow, onHide and createKeys
     * call, so a repository registered later is picked up by the next call.
     */
    private String[] _repositories;
    /**
     * Passed unchanged to every TransformNode this factory creates.
     */
    private boolean _checked;
    
    public AllTransformsChildFactory(String[] repositories) {
        // Nodes are not checked by default.
        this(repositories, false);
    }
    
    public AllTransformsChildFactory(String[] repositories, boolean checked) {
        _repositories = repositories;
        _checked = checked;
    }

    public void onShow() {
        TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
        for(String repo : _repositories){
            // A repository name with no repository is skipped, as createKeys does.
            TransformRepository repository = registry.getRepository(repo);
            if(repository != null)
            repository.addRepositoryListener(this);
        }
    }
    
    /**
     * Names are looked up again here, so the listener is removed only from repositories that are
     * still registered.
     */
    public void onHide() {
        TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
        for(String repo : _repositories){
            TransformRepository repository = registry.getRepository(repo);
            if(repository != null)
            repository.removeRepositoryListener(this);
        }
    }
    
    @Override
    protected boolean createKeys(List<TransformDefinition> toFill) {
        TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
        for(String repo : _repositories){
            // A name with no repository gives null, which addRepository skips.
            addRepository(registry.getRepository(repo), toFill);
        }
        // All repositories' keys are sorted together; Collections.sort is stable, so two
        // definitions with the same display name keep the order in which they were added.
        Collections.sort(toFill, new Comparator<TransformDefinition>() {
            public int compare(TransformDefinition o1, TransformDefinition o2) {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        return true;
    }
    
    private void addRepository(TransformRepository repository, List<TransformDefinition> toFill){
        if(repository != null){
            TransformServerRegistry servers = TransformServerRegistry.getDefault();
            for(TransformDefinition def : repository.getAll()){
                // Both tests must pass: a definition that is Hidden, or whose name exists(name,
                // true) rejects, is left out.
                if(def.getVisibility() != Visibility.Hidden){
                    if(servers.exists(def.getName(), true))
                    toFill.add(def);
                }
            }
        }
    }
    
    @Override
    protected Node createNodeForKey(TransformDefinition key) {
        TransformNode node = new TransformNode(key, _checked);
        // A weak listener, so the node does not keep the factory reachable, while nodeDestroyed
        // can still trigger a refresh.
        node.addNodeListener(WeakListeners.create(NodeListener.class, this, node));
        return node;
    }

    @Override
    protected Node createWaitNode() {
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName("Getting transforms...");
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
        // The keys are rebuilt at once on the calling thread.
        refresh(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void onItemAdded(RepositoryEvent evt) {
        // An event from any one repository rebuilds the keys from all listed repositories.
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
