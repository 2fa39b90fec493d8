/*
 * Gathers every TransformSourceRepository found through the default Lookup into one view, and
 * passes their change events on to its own listeners. Each query rebuilds the source list from all
 * repositories, so nothing is cached and results follow the repositories' current contents.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

public class TransformSourceRegistry implements RepositoryListener<TransformSource> {

    /**
     * Shared instance, built when the class is initialized, which runs the repository lookup once.
     */
    private static final TransformSourceRegistry INSTANCE = new TransformSourceRegistry();

    private final List<TransformSourceRepository> repositories;
    private final List<TransformSourceRegistryListener> listeners = new LinkedList<TransformSourceRegistryListener>();

    public TransformSourceRegistry(){
        // The repository list is fixed here, and the registry subscribes to each repository so its
        // events reach the onItem methods below.
        repositories = new ArrayList<TransformSourceRepository>(Lookup.getDefault().lookupAll(TransformSourceRepository.class));
        repositories.forEach(repository -> repository.addRepositoryListener(this));
    }


    public static TransformSourceRegistry getInstance(){
        return INSTANCE;
    }

    /**
     * The repositories are raw-typed, so their items are widened to Collection and cast back; the
     * order is repository order, then each repository's own order.
     */
    public List<TransformSource> getAll(){
        return repositories.stream().map(repo -> (Collection<?>) repo.getAll()).flatMap(Collection::stream)
                .map(item -> (TransformSource) item).collect(Collectors.toList());
    }

    /**
     * If several sources share a name, the one from the earliest repository wins.
     */
    public Optional<TransformSource> get(String name){
       return getAll().stream().filter(txSource -> txSource.getName().equals(name)).findFirst();
    }

    /**
     * Collected into a Set, so definitions that are equal across sources appear once.
     */
    public Set<TransformDefinition> getAllTransforms(){
        return getAll().stream().flatMap(source -> source.getTransforms().stream()).collect(Collectors.toSet());
    }

    /**
     * Matching uses the definition's equals through contains, and the first owning source wins.
     */
    public Optional<TransformSource> getForTransform(TransformDefinition transform){
        return getAll().stream().filter(txSource -> txSource.getTransforms().contains(transform)).findFirst();
    }

    public void addTransformSourceRegistryListener(TransformSourceRegistryListener listener){
        this.listeners.add(listener);
    }

    public void removeTransformSourceRegistryListener(TransformSourceRegistryListener listener){
        this.listeners.remove(listener);
    }


    /**
     * Each event goes unchanged to every listener, in the order they were registered.
     */
    @Override
    public void onItemAdded(RepositoryEvent<TransformSource> evt) {
        listeners.forEach(listener -> listener.onItemAdded(evt));
    }

    @Override
    public void onItemChanged(RepositoryEvent<TransformSource> evt) {
        listeners.forEach(listener -> listener.onItemChanged(evt));
    }

    @Override
    public void onItemRemoved(RepositoryEvent<TransformSource> evt) {
        listeners.forEach(listener -> listener.onItemRemoved(evt));
    }
}
