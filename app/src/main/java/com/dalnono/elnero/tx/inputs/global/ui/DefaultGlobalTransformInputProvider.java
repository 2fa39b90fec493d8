/*
 * Builds, caches and keeps current the global transform inputs, grouped by the hub seeds that
 * supply them. getGlobalInputs gathers them lazily under the shared repository lock: each seed's
 * transforms are scanned for global properties, each input is mapped to the seeds offering it, and
 * that map is inverted so inputs with the same set of sources form one group. After the first
 * gather, a listener on the "Remote" repository recomputes on every add, change or remove, and
 * change listeners are notified only when the result differs. pauseUpdates and resumeUpdates hold
 * back recomputation, collapsing any events in between into a single update on resume.
 */
package com.dalnono.elnero.tx.inputs.global.ui;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputDescriptor;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputGroup;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputProvider;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSource;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSources;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputs;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

public class DefaultGlobalTransformInputProvider extends GlobalTransformInputProvider {
    private static final Logger LOG = Logger.getLogger(DefaultGlobalTransformInputProvider.class.getName());
    /**
     * Matched against the lowercased property name, so "Global#Region" and "global#region" both
     * qualify.
     */
    private static final String GLOBAL_INPUT_PREFIX = "global#";
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    /**
     * Null until the first getGlobalInputs call; updateInputs does nothing while it is null.
     */
    private GlobalTransformInputs _inputs;
    private boolean _paused;
    /**
     * Set when a repository event arrives during a pause, so resumeUpdates knows whether one
     * recomputation is owed.
     */
    private boolean _changedWhilePaused;

    @Override
    public GlobalTransformInputs getGlobalInputs() {
        // Holding the repositories lock keeps a concurrent first call from gathering twice or
        // attaching a second listener.
        synchronized(TransformRepositoriesLock.LOCK) {
            if (_inputs == null) {
                _inputs = gatherGlobalInputs();
                try {
                    // The listener is attached only on the first gather, so later calls never
                    // register a duplicate; if the repository cannot be obtained, the inputs are
                    // still returned but will not refresh on events.
                    TransformRepository repo = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote");
                    repo.addRepositoryListener(new TransformListener());
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            return _inputs;
        }
    }

    private GlobalTransformInputs gatherGlobalInputs() {
        // Three steps: collect input to sources, invert to sources to inputs, then wrap each entry
        // as a group.
        SourcesPerInput sourcesPerInput = new SourcesPerInput();
        addHubSeedGlobalInputs(sourcesPerInput);
        List<GlobalTransformInputGroup> groups = group(sourcesPerInput);
        GlobalTransformInputs inputs = new GlobalTransformInputs(groups);
        LOG.log(Level.FINE, "Global inputs: {0}", inputs);
        return inputs;
    }

    private void addHubSeedGlobalInputs(SourcesPerInput sourcesPerInput) {
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        HubSeeds seeds = registry.getSeeds(false);
        for (HubSeedDescriptor seed : seeds.getSeeds()) {
            GlobalTransformInputSource source = new HubSeedSource(seed);
            Set<TransformDefinition> transforms = registry.getTransforms(seed);
            List<GlobalTransformInputDescriptor> inputs = getGlobalTransformInputs(transforms);
            addSourceForInputs(sourcesPerInput, source, inputs);
        }
    }

    /**
     * Treats every transform in the "Local" repository as coming from the single shared local
     * source, mapped the same way as seed transforms.
     */
    private void addLocalTransformGlobalInputs(SourcesPerInput sourcesPerInput) {
        GlobalTransformInputSource source = LocalTransformsSource.getInstance();
        TransformRepositoryRegistry rr = TransformRepositoryRegistry.getDefault();
        TransformRepository repo = rr.getRepository("Local");
        Set<TransformDefinition> transforms = repo.getAll();
        List<GlobalTransformInputDescriptor> inputs = getGlobalTransformInputs(transforms);
        addSourceForInputs(sourcesPerInput, source, inputs);
    }
    
    private List<GlobalTransformInputDescriptor> getGlobalTransformInputs(Set<TransformDefinition> transforms) {
        List<GlobalTransformInputDescriptor> inputs = new ArrayList<>();
        for (TransformDefinition transform : transforms) {
            DisplayDescriptorCollection properties = transform.getProperties();
            for (DisplayDescriptor property : properties) {
                String propName = property.getName();
                // A property counts as global if its name carries the prefix or if it is a
                // TransformPropertyDescriptor flagged global; one transform can contribute several
                // inputs.
                if (propName.toLowerCase().startsWith(GLOBAL_INPUT_PREFIX) ||
                        (property instanceof TransformPropertyDescriptor && ((TransformPropertyDescriptor) property).isGlobal())) {
                    GlobalTransformInputDescriptor input = new GlobalTransformInputDescriptor(property);
                    inputs.add(input);
                }
            }
        }
        return inputs;
    }

    private void addSourceForInputs(SourcesPerInput sourcesPerInput, GlobalTransformInputSource source, List<GlobalTransformInputDescriptor> inputs) {
        for (GlobalTransformInputDescriptor input : inputs) {
            // Inputs that are equal map keys merge, so the same property offered by two seeds ends
            // up with both seeds as sources.
            Set<GlobalTransformInputSource> sources = sourcesPerInput.get(input);
            if (sources == null) {
                // A LinkedHashSet ignores a repeated source and keeps sources in the order seeds
                // were visited.
                sources = new LinkedHashSet<>();
                sourcesPerInput.put(input, sources);
            }
            sources.add(source);
        }
    }

    /**
     * Example: A from {S1,S2}, B from {S1,S2}, C from {S1} gives groups {S1,S2}:[A,B] and
     * {S1}:[C], in first-seen order.
     */
    private List<GlobalTransformInputGroup> group(SourcesPerInput sourcesPerInput) {
        InputsForSources inputsForSources = new InputsForSources();
        for (Map.Entry<GlobalTransformInputDescriptor, Set<GlobalTransformInputSource>> entry : sourcesPerInput.entrySet()) {
            GlobalTransformInputDescriptor input = entry.getKey();
            Set<GlobalTransformInputSource> value = entry.getValue();
            GlobalTransformInputSources sources = new GlobalTransformInputSources(value);
            // Source sets are looked up as GlobalTransformInputSources keys, so inputs land in one
            // group only when those keys compare equal.
            Set<GlobalTransformInputDescriptor> inputs = inputsForSources.get(sources);
            if (inputs == null) {
                inputs = new LinkedHashSet<>();
                inputsForSources.put(sources, inputs);
            }
            inputs.add(input);
        }
        return toGroups(inputsForSources);
    }

    private List<GlobalTransformInputGroup> toGroups(InputsForSources inputsForSources) {
        List<GlobalTransformInputGroup> groups = new ArrayList<>();
        for (Map.Entry<GlobalTransformInputSources, Set<GlobalTransformInputDescriptor>> entry : inputsForSources.entrySet()) {
            GlobalTransformInputSources key = entry.getKey();
            Set<GlobalTransformInputDescriptor> value = entry.getValue();
            groups.add(new GlobalTransformInputGroup(key, value));
        }
        return groups;
    }

    private void updateInputs() {
        // Only the pause check is done under this object's monitor; a paused call records the
        // event and returns without gathering.
        synchronized (this) {
            if (_paused) {
                _changedWhilePaused = true;
                return;
            }
        }
        if (_inputs != null) {
            GlobalTransformInputs gti = gatherGlobalInputs();
            // Rebuilding on every event can yield identical inputs, so the equality check avoids
            // notifying listeners when nothing changed.
            if (!_inputs.equals(gti)) {
                _inputs = gti;
                _changeSupport.fireChange();
            }
        }
    }

    @Override
    public synchronized void pauseUpdates() {
        _paused = true;
    }

    @Override
    public void resumeUpdates() {
        // The flag is read and cleared atomically with unpausing, so an event racing with resume
        // either sets the flag before this block or updates directly after it.
        boolean changed;
        synchronized (this) {
            _paused = false;
            changed = _changedWhilePaused;
            _changedWhilePaused = false;
        }
        // Several events during a pause cause at most one recomputation here.
        if (changed) {
            updateInputs();
        }
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        _changeSupport.addChangeListener(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        _changeSupport.removeChangeListener(changeListener);
    }

    /**
     * Linked maps keep iteration in insertion order, so group order and input order follow the
     * order seeds and properties were scanned.
     */
    private static class SourcesPerInput extends LinkedHashMap<GlobalTransformInputDescriptor, Set<GlobalTransformInputSource>> {
    }

    private static class InputsForSources extends LinkedHashMap<GlobalTransformInputSources, Set<GlobalTransformInputDescriptor>> {
    }

    /**
     * Every kind of repository event triggers the same full regather rather than an incremental
     * update.
     */
    private class TransformListener implements RepositoryListener {
        @Override
        public void onItemAdded(RepositoryEvent evt) {
            updateInputs();
        }

        @Override
        public void onItemChanged(RepositoryEvent evt) {
            updateInputs();
        }

        @Override
        public void onItemRemoved(RepositoryEvent evt) {
            updateInputs();
        }
    }
}
