/*
 * Builds the set of global transform inputs, grouped by the sources that declare them, and caches
 * it until a repository change alters it. getGlobalInputs computes the result lazily on the first
 * call and then registers a listener on the "Remote" transform repository. Each add, change or
 * remove event there re-gathers the inputs, and ChangeListeners are notified only when the new
 * result differs from the cached one. Gathering walks each hub seed's transforms and keeps the
 * properties whose names carry the global prefix. It maps each input to the set of sources
 * declaring it, then inverts that map so inputs sharing one source set form one group.
 */
package com.dalnono.elnero.tx.inputs.global.ui;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.RepositoryEvent;
import com.dalnono.elnero.transform.descriptor.RepositoryListener;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputDescriptor;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputGroup;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputProvider;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSource;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSources;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputs;
import com.dalnono.elnero.typing.DisplayDescriptor;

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
     * Compared against the lowercased property name, so this prefix has to stay lowercase to match
     * anything.
     */
    private static final String GLOBAL_INPUT_PREFIX = "global#";
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    /**
     * Null until the first getGlobalInputs call. It also acts as the flag that keeps updateInputs
     * from gathering before anyone has asked.
     */
    private GlobalTransformInputs _inputs;

    @Override
    public synchronized GlobalTransformInputs getGlobalInputs() {
        // The listener is added only in the branch that first fills the cache, so it is attached
        // once per provider. If getting the repository throws IOException, the error is reported
        // and the gathered inputs are still returned, just without change tracking.
        if(_inputs == null) {
            _inputs = gatherGlobalInputs();
            try {
                TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote").addRepositoryListener(new TransformListener());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _inputs;
    }

    /**
     * Two passes: input to sources, then sources to inputs. Example: seeds A and B both declare
     * input X and only A declares Y, giving X->{A,B} and Y->{A}. The result is then two groups,
     * {A,B} with [X] and {A} with [Y].
     */
    private GlobalTransformInputs gatherGlobalInputs() {
        SourcesPerInput sourceMap = new SourcesPerInput();
        addHubSeedGlobalInputs(sourceMap);
        List<GlobalTransformInputGroup> groups = group(sourceMap);
        GlobalTransformInputs ret = new GlobalTransformInputs(groups);
        LOG.log(Level.FINE, "Global inputs: {0}", ret);
        return ret;
    }

    /**
     * Each hub seed becomes one HubSeedSource, which equals another only when their descriptors
     * are equal, so a seed listed twice still counts once in an input's source set.
     */
    private void addHubSeedGlobalInputs(SourcesPerInput sourceMap) {
        HubSeedRegistry transformHubRegistry = HubSeedRegistry.getDefault();
        List<HubSeedDescriptor> hubSeeds = transformHubRegistry.getSeeds(false).getSeeds();
        for (HubSeedDescriptor hubSeed : hubSeeds) {
            HubSeedSource source = new HubSeedSource(hubSeed);
            Set<TransformDefinition> transforms = transformHubRegistry.getTransforms(hubSeed);
            List<GlobalTransformInputDescriptor> inputs = getGlobalTransformInputs(transforms);
            addSourceForInputs(sourceMap, source, inputs);
        }
    }

    private void addLocalTransformGlobalInputs(SourcesPerInput sourceMap) {
        LocalTransformsSource source = LocalTransformsSource.getInstance();
        TransformRepositoryRegistry reg = TransformRepositoryRegistry.getDefault();
        Set<TransformDefinition> transforms = reg.getRepository("Local").getAll();
        List<GlobalTransformInputDescriptor> inputs = getGlobalTransformInputs(transforms);
        addSourceForInputs(sourceMap, source, inputs);
    }

    /**
     * One descriptor is created per matching property per transform. Whether two transforms
     * declaring the same property merge into one map entry depends on
     * GlobalTransformInputDescriptor equality.
     */
    private List<GlobalTransformInputDescriptor> getGlobalTransformInputs(Set<TransformDefinition> transforms) {
        List<GlobalTransformInputDescriptor> ret = new ArrayList<>();
        for (TransformDefinition transform : transforms) {
            for (DisplayDescriptor property : transform.getProperties()) {
                if(property.getName().toLowerCase().startsWith(GLOBAL_INPUT_PREFIX)) {
                    ret.add(new GlobalTransformInputDescriptor(property));
                }
            }
        }
        return ret;
    }

    /**
     * The LinkedHashSet keeps sources in first-seen order and ignores a source added twice for the
     * same input.
     */
    private void addSourceForInputs(SourcesPerInput sourceMap, GlobalTransformInputSource source, List<GlobalTransformInputDescriptor> inputs) {
        for (GlobalTransformInputDescriptor input : inputs) {
            Set<GlobalTransformInputSource> sources = sourceMap.get(input);
            if(sources == null) {
                sources = new LinkedHashSet<>();
                sourceMap.put(input, sources);
            }
            sources.add(source);
        }
    }

    /**
     * Inputs whose source sets are equal as GlobalTransformInputSources keys land in the same
     * group. The LinkedHashMap keeps groups in the order their first input was met.
     */
    private List<GlobalTransformInputGroup> group(SourcesPerInput sourceMap) {
        InputsForSources groups = new InputsForSources();
        for (Map.Entry<GlobalTransformInputDescriptor, Set<GlobalTransformInputSource>> entry : sourceMap.entrySet()) {
            GlobalTransformInputDescriptor input = entry.getKey();
            Set<GlobalTransformInputSource> sources = entry.getValue();

            GlobalTransformInputSources groupSources = new GlobalTransformInputSources(sources);
            Set<GlobalTransformInputDescriptor> userInputs = groups.get(groupSources);
            if(userInputs == null) {
                userInputs = new LinkedHashSet<>();
                groups.put(groupSources, userInputs);
            }
            userInputs.add(input);
        }
        return toGroups(groups);
    }

    private List<GlobalTransformInputGroup> toGroups(InputsForSources groupMap) {
        List<GlobalTransformInputGroup> ret = new ArrayList<>();
        for (Map.Entry<GlobalTransformInputSources, Set<GlobalTransformInputDescriptor>> entry : groupMap.entrySet()) {
            GlobalTransformInputSources groupSources = entry.getKey();
            Set<GlobalTransformInputDescriptor> userInputs = entry.getValue();
            GlobalTransformInputGroup group = new GlobalTransformInputGroup(groupSources, userInputs);
            ret.add(group);
        }
        return ret;
    }

    /**
     * Compares with the cached result so listeners hear only real changes; an event for a
     * transform without global properties re-gathers but fires nothing.
     */
    private void updateInputs() {
        if(_inputs != null) {       //Don't get inputs unless it was already asked at least once - stays lazy
            GlobalTransformInputs newInputs = gatherGlobalInputs();
            if(!_inputs.equals(newInputs)) {
                _inputs = newInputs;
                _changeSupport.fireChange();
            }
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeChangeListener(listener);
    }

    /**
     * Every repository event, whatever item it concerns, triggers a full re-gather rather than an
     * incremental update.
     */
    private class TransformListener implements RepositoryListener{
        @Override
        public void itemAdded(RepositoryEvent e) {
            updateInputs();
        }

        @Override
        public void itemChanged(RepositoryEvent e) {
            updateInputs();
        }

        @Override
        public void itemRemoved(RepositoryEvent e) {
            updateInputs();
        }
    }

    /**
     * These named map subclasses only give the two map shapes readable names and add no behavior.
     */
    private static class InputsForSources extends LinkedHashMap<GlobalTransformInputSources, Set<GlobalTransformInputDescriptor>>{
    }
    private static class SourcesPerInput extends LinkedHashMap<GlobalTransformInputDescriptor, Set<GlobalTransformInputSource>>{
    }
}
