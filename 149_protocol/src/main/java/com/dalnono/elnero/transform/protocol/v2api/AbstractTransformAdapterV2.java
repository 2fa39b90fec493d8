/*
 * Runs a transform over each input-graph entity that meets the descriptor's input constraint, and
 * reports each per-entity result as a small graph through a TransformCallback. run filters the
 * inputs and gets a TransformRunner from the subclass. It hands each entity to the runner with the
 * inner ResultHandler as callback, then blocks on the handler's monitor until every job has
 * reported. ResultHandler counts successes and errors, merges duplicate result entities by the
 * transform's matching rule, and moves "notes#", "bookmark#" and "link#" properties off the
 * entities before building the result graph. The _cancelled flag and the handler are shared
 * between the calling thread, cancel and the callbacks.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.adapter.TransformAdapter;
import com.dalnono.elnero.transform.descriptor.adapter.TransformCallback;
import com.dalnono.elnero.transform.descriptor.adapter.TransformResult;
import com.dalnono.elnero.transform.protocol.v2api.api.CodedTransformRunException;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformRunException;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.types.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public abstract class AbstractTransformAdapterV2 implements TransformAdapter {
    /**
     * Parameter read by getLimit; its value caps how many result entities buildResultGraph links
     * to each input.
     */
    private static final PropertyDescriptor SLIDER = new PropertyDescriptor(Integer.class, "elnero.global.slider");
    /**
     * Set by cancel; once true, success drops further results and only wakes the waiting run.
     */
    private boolean _cancelled = false;
    /**
     * Replaced on each run that gets a runner; cancel reaches the in-flight jobs through it.
     */
    private ResultHandler _handler;
    /**
     * Per-run cap from getLimit; buildResultGraph stops after this many linked entities, and a
     * value below 1 never equals its count, so then no cap applies.
     */
    private int _limit;

    @Override
    public void run(ElneroGraph inputGraph, TransformDescriptor transform, String transformName, DataSource parameters, EntityRegistry registry, EntityFactory entityFactory, LinkFactory linkFactory, TransformCallback cb) {
        // Inputs are filtered before the runner is built, so a runner that cannot be created still
        // reports its error against exactly these entities.
        LinkedList<ElneroEntity> entities = getEntities(inputGraph, transform, registry);
        try {
            TransformRunner runner = this.runner(transform, transformName, parameters, entityFactory, registry);
            this._limit = this.getLimit(parameters);
            // The handler's total is the filtered count, e.g. 3 matching entities means run waits
            // until 3 callbacks have counted.
            this._handler = new ResultHandler(inputGraph, transform, entities.size(), registry, linkFactory, cb);
            cb.resultReceived(TransformResult.info((String)("Running transform " + transform.getDisplayName() + " on " + entities.size() + " entities."), true), entities);
            // With no matching inputs no job starts, so the empty result is the only completion
            // signal and no wait happens.
            if (entities.isEmpty()) {
                cb.resultReceived(TransformResult.empty(), entities);
            } else {
                TransformRunner.Callback tb = this._handler;
                for (ElneroEntity e : entities) {
                    // Each job's Cancellable is registered with the handler so cancel can stop all
                    // of them.
                    final Cancellable c = runner.run(e, tb);
                    this._handler.add(c);
                }
                boolean interrupt = false;
                ResultHandler resultHandler = this._handler;
                // Waiting on the handler's monitor pairs with notify in checkFinished and in
                // success after cancellation. If every job finished before this point, notify was
                // already sent, so the wait is skipped.
                synchronized (resultHandler) {
                    try {
                        // Thread.interrupted also clears the flag; an interrupt already pending
                        // skips the wait, and the run is reported as cancelled.
                        if ((interrupt = Thread.interrupted())) {
                            interrupt = true;
                        } else if (this._handler._complete < this._handler._total) {
                            this._handler.wait();
                        }
                    }
                    catch (InterruptedException interrupt2) {
                        interrupt = true;
                    }
                }
                // Cancellation is reported here only for interrupts of the calling thread; cancel
                // on the adapter wakes this wait through success instead.
                if (interrupt) {
                    cb.cancelled();
                }
            }
        }
        catch (TransformRunException ex) {
            // A runner that cannot be created produces one error result for all filtered inputs,
            // and no jobs start.
            cb.resultReceived(TransformResult.error((String)ex.getMessage()), entities);
        }
    }

    /**
     * When false, notes, bookmark and link# properties are still stripped from results but not
     * applied.
     */
    abstract protected boolean applyAdvancedProperties();

    /**
     * Builds the per-run runner; a TransformRunException here ends run with an error result.
     */
    abstract protected TransformRunner runner(TransformDescriptor transform, String transformName, DataSource parameters, EntityFactory entityFactory, EntityRegistry registry) throws TransformRunException;

    @Override
    public void cancel() {
        // The flag is set before cancelling jobs, so any success arriving meanwhile is dropped.
        this._cancelled = true;
        if (this._handler != null) {
            this._handler.cancel();
        }
    }

    /**
     * Reads the slider parameter; when it is absent the limit is 50, so each input links at most
     * 50 results.
     */
    protected int getLimit(DataSource parameters) {
        Integer limit = (Integer)parameters.getValue(SLIDER);
        if (limit != null) {
            return limit;
        }
        return 50;
    }

    /**
     * Tests each entity on its own against the input constraint, keeping graph order; the
     * registry-backed provider lets the constraint see an entity's inherited types.
     */
    public static LinkedList<ElneroEntity> getEntities(ElneroGraph inputGraph, final TransformDescriptor transform, EntityRegistry registry) {
        RegistryInheritedTypesProvider inheritedTypesProvider = new RegistryInheritedTypesProvider(registry);
        LinkedList<ElneroEntity> filteredEntities = new LinkedList<ElneroEntity>();
        for (ElneroEntity entity : (Iterable<ElneroEntity>) (Iterable) inputGraph.entities()) {
            boolean match = transform.getInputConstraint().isSatisfiedByAny(Collections.singleton(entity), inheritedTypesProvider);
            if (!match) continue;
            filteredEntities.add(entity);
        }
        return filteredEntities;
    }

    /**
     * Callback for all jobs of one run. Its monitor guards _complete and _lastError and is the
     * object run waits on; both exception and success count one completion and then call
     * checkFinished.
     */
    private class ResultHandler
    implements TransformRunner.Callback {
        private final TransformCallback _cb;
        private final int _total;
        private int _complete;
        private final TransformDescriptor _transform;
        private final List<Cancellable> _cancellables;
        private final ElneroGraph _inputGraph;
        private final EntityRegistry _registry;
        private final LinkFactory _linkFactory;
        private String _lastError;
        /**
         * Inputs whose results succeeded; the final done message is sent against this list.
         */
        private LinkedList<ElneroEntity> _inputEntitiesAll = new LinkedList<ElneroEntity>();

        public ResultHandler(ElneroGraph inputGraph, TransformDescriptor transform, int total, EntityRegistry registry, LinkFactory linkFactory, TransformCallback cb) {
            this._cancellables = new ArrayList<Cancellable>();
            this._inputGraph = inputGraph;
            this._transform = transform;
            this._cb = cb;
            this._total = total;
            this._complete = 0;
            this._registry = registry;
            this._linkFactory = linkFactory;
        }

        @Override
        public void exception(Exception ex, ElneroEntity mEntity) {
            ResultHandler resultHandler = this;
            synchronized (resultHandler) {
                LinkedList<ElneroEntity> target = new LinkedList<ElneroEntity>();
                target.add(mEntity);
                String error = ex.getMessage();
                // Only an error text that differs from the previous one yields an error result, so
                // e.g. three inputs failing with the same message give one error and three
                // warnings.
                if (!Utilities.compareObjects((Object)error, (Object)this._lastError)) {
                    // Coded exceptions carry their numeric code into the result.
                    if (ex instanceof CodedTransformRunException) {
                        CodedTransformRunException crex = (CodedTransformRunException)ex;
                        this._cb.resultReceived(TransformResult.nonInterruptingError((String)error, (int)crex.getCode()), target);
                    } else {
                        this._cb.resultReceived(TransformResult.nonInterruptingError((String)error), target);
                    }
                }
                this._lastError = error;
                String errorMsg = "Transform " + this._transform.getDisplayName() + " returned with an error: " + error;
                this._cb.resultReceived(TransformResult.warning((String)errorMsg), target);
                // A failed entity still counts toward completion; otherwise the count could not
                // reach the total and run would keep waiting.
                ++this._complete;
                this.checkFinished(target);
            }
        }

        @Override
        public void success(TransformRunner.RunResult result) {
            ResultHandler resultHandler = this;
            synchronized (resultHandler) {
                Iterable<ElneroEntity> merged;
                // After cancel a late result is discarded without being counted; notify wakes run,
                // which is still waiting because the count is below the total.
                if (AbstractTransformAdapterV2.this._cancelled) {
                    this.notify();
                    return;
                }
                V2MatchingRule matchingRule = null;
                // The descriptor is locked because its matching rule is created once and then
                // updated by every result; a rule of another class is replaced by a new
                // V2MatchingRule.
                synchronized (this._transform) {
                    MatchingRule rule = this._transform.getMatchingRule();
                    if (rule instanceof V2MatchingRule) {
                        matchingRule = (V2MatchingRule)rule;
                    } else {
                        matchingRule = new V2MatchingRule();
                        this._transform.setMatchingRule((MatchingRule)matchingRule);
                    }
                    matchingRule.update(result.getV2Entities(), this._registry);
                    ElneroEntity input = result.getInput();
                    if (input != null) {
                        String type = input.getTypeName();
                        // The input's own type gets MatchingRule.Value when the rule has no entry
                        // for it.
                        if (type != null && matchingRule.get(type) == null) {
                            matchingRule.put(type, MatchingRule.Value);
                        }
                    }
                    this._inputEntitiesAll.add(result.getInput());
                }
                LinkedList<ElneroEntity> target = new LinkedList<ElneroEntity>();
                target.add(result.getInput());
                if (!result.getMessages().isEmpty()) {
                    this._cb.resultReceived(TransformResult.messages((List)result.getMessages()), target);
                }
                // Order matters: duplicates are merged first, then special properties are taken
                // off the merged entities, and only then are link properties split out and the
                // graph built.
                this.convertNonProperties(merged = this.getMerged(result.getEntities(), matchingRule));
                Map<ElneroEntity, DataSources.Map> linkProperties = this.extractLinkProperties(merged);
                ElneroEntity input = result.getInput();
                // The result graph holds a clone of the input, not the input itself.
                ElneroEntity inputClone = input.createClone();
                ElneroGraph clone = this.buildResultGraph(inputClone, linkProperties);
                // The count is the raw result size, taken before merging and before the limit in
                // buildResultGraph.
                int count = result.getEntities().size();
                String msg = "Transform " + this._transform.getDisplayName() + " returned with " + count + " entities.";
                this._cb.resultReceived(TransformResult.info((String)msg, (boolean)false), target);
                // Progress carries this input's partial graph; e.g. with 2 of 8 complete it
                // reports 25 percent.
                this._cb.resultReceived(TransformResult.progress((String)msg, (int)this.getProgressPercentage(), clone, (int)count, (boolean)false), target);
                ++this._complete;
                this.checkFinished(this._inputEntitiesAll);
            }
        }

        /**
         * _total is positive whenever a job reports, since jobs only start for a non-empty input
         * list; integer division rounds down, e.g. 1 of 3 gives 33.
         */
        private int getProgressPercentage() {
            return Math.min(100 * this._complete / this._total, 100);
        }

        /**
         * When the last job reports, sends the done info and a final progress with no graph, then
         * wakes run; the lock is reentrant with the callers' lock on this handler.
         */
        private void checkFinished(LinkedList<ElneroEntity> target) {
            ResultHandler resultHandler = this;
            synchronized (resultHandler) {
                if (this._complete == this._total) {
                    String msg = "Transform " + this._transform.getDisplayName() + " done";
                    this._cb.resultReceived(TransformResult.info((String)msg, (boolean)false), target);
                    this._cb.resultReceived(TransformResult.progress((String)msg, (int)this.getProgressPercentage(), null, (int)0, (boolean)true), target);
                    this.notify();
                }
            }
        }

        /**
         * Strips the notes# and bookmark# properties from each entity, applying them as notes and
         * bookmark only when applyAdvancedProperties is true.
         */
        private void convertNonProperties(Iterable<ElneroEntity> entities) {
            for (ElneroEntity entity : entities) {
                Object notesV;
                PropertyDescriptorCollection properties = entity.getProperties();
                ArrayList<PropertyDescriptor> removeList = new ArrayList<PropertyDescriptor>();
                Iterator itr = properties.iterator();
                while (itr.hasNext()) {
                    PropertyDescriptor prop = (PropertyDescriptor)itr.next();
                    String name = prop.getName();
                    if ("notes#".equals(name)) {
                        // A null notes value leaves the entity's notes unchanged, but the property
                        // is still removed.
                        if (AbstractTransformAdapterV2.this.applyAdvancedProperties() && (notesV = entity.getValue(prop)) != null) {
                            entity.setNotes(notesV.toString());
                            entity.setShowNotes(true);
                        }
                        removeList.add(prop);
                    }
                    if (!"bookmark#".equals(name)) continue;
                    if (AbstractTransformAdapterV2.this.applyAdvancedProperties()) {
                        Object bookmarkValue = entity.getValue(prop);
                        Integer bookmark = null;
                        // The bookmark may come as an Integer or as a string Integer.decode
                        // accepts, e.g. "3" or "0x3"; an unparsable string is logged and ignored.
                        if (bookmarkValue instanceof Integer) {
                            bookmark = (Integer)bookmarkValue;
                        } else if (bookmarkValue instanceof String) {
                            try {
                                bookmark = Integer.decode((String)bookmarkValue);
                            }
                            catch (NumberFormatException ex) {
                                Exceptions.printStackTrace((Throwable)ex);
                            }
                        }
                        if (bookmark != null) {
                            // -1 clears the bookmark
                            if (bookmark == -1) {
                                bookmark = null;
                            }
                            entity.setBookmark(bookmark);
                        }
                    }
                    removeList.add(prop);
                }
                // Removal happens after the loop so the collection is not changed while it is
                // being iterated.
                properties.removeAll(removeList);
            }
        }

        /**
         * Gives every entity an entry, empty if it has no link# properties, so the map's keys are
         * the whole merged set; e.g. "link#weight" becomes a link property "weight" with the same
         * type, display name and flags.
         */
        private Map<ElneroEntity, DataSources.Map> extractLinkProperties(Iterable<ElneroEntity> entities) {
            HashMap properties = new HashMap();
            for (ElneroEntity entity : entities) {
                DataSources.Map match = new DataSources.Map();
                PropertyDescriptorCollection properties2 = entity.getProperties();
                ArrayList<PropertyDescriptor> removeList = new ArrayList<PropertyDescriptor>();
                Iterator itr = properties2.iterator();
                while (itr.hasNext()) {
                    PropertyDescriptor prop = (PropertyDescriptor)itr.next();
                    String name = prop.getName();
                    String linkPrefix = "link#";
                    // "link#" followed by "elnero.link.direction" becomes the direction property
                    // that buildResultGraph reads instead of copying it onto the link.
                    if (!name.startsWith("link#") || name.length() <= "link#".length()) continue;
                    // When advanced properties are off, link# properties are dropped without
                    // reaching the link.
                    if (AbstractTransformAdapterV2.this.applyAdvancedProperties()) {
                        String linkName = name.substring("link#".length());
                        PropertyDescriptor linkProp = new PropertyDescriptor(prop.getType(), linkName, prop.getDisplayName());
                        linkProp.setHidden(prop.isHidden());
                        linkProp.setNullable(prop.isNullable());
                        linkProp.setReadonly(prop.isReadonly());
                        match.put(linkProp, entity.getValue(prop));
                    }
                    removeList.add(prop);
                }
                properties2.removeAll(removeList);
                properties.put(entity, match);
            }
            return properties;
        }

        /**
         * Builds a new graph linking the input clone to each result entity in the map's iteration
         * order, which for this HashMap is not the result order.
         */
        private ElneroGraph buildResultGraph(ElneroEntity inputEntity, Map<ElneroEntity, DataSources.Map> entities) {
            ElneroGraph clone = ElneroGraphManager.createGraph();
            int count = 0;
            for (Map.Entry<ElneroEntity, DataSources.Map> entry : entities.entrySet()) {
                ElneroEntity resultEntity = entry.getKey();
                DataSources.Map linkProperties = entry.getValue();
                clone.add(resultEntity);
                // Each result entity gets its own link from the transform link spec.
                ElneroLink link = this._linkFactory.createInstance(ElneroLinkSpec.getTransformSpec());
                LinkDirection linkDirection = LinkDirection.INPUT_TO_OUTPUT;
                for (Map.Entry<PropertyDescriptor, Object> entry2 : linkProperties.entrySet()) {
                    PropertyDescriptor propDesc = entry2.getKey();
                    Object propValue = entry2.getValue();
                    if ("elnero.link.direction".equalsIgnoreCase(propDesc.getName())) {
                        if (propValue instanceof String) {
                            // Matching is case-insensitive; an unknown string parses to null,
                            // which falls to the last branch and links both ways.
                            LinkDirection partial = LinkDirection.parse((String)propValue);
                            linkDirection = partial;
                        }
                        continue;
                    }
                    link.setValue(propDesc, propValue);
                }
                PropertyDescriptorCollection linkProps = link.getProperties();
                // Name, display name, version and run date are written after the custom values, so
                // they override any link# property of the same name.
                link.setValue(linkProps.get("elnero.link.transform.name"), (Object)this._transform.getName());
                link.setValue(linkProps.get("elnero.link.transform.display-name"), (Object)this._transform.getDisplayName());
                link.setValue(linkProps.get("elnero.link.transform.version"), (Object)this._transform.getVersion());
                link.setValue(linkProps.get("elnero.link.transform.run-date"), (Object)new DateTime());
                if (LinkDirection.INPUT_TO_OUTPUT.equals(linkDirection)) {
                    clone.connect(inputEntity, resultEntity, link);
                } else if (LinkDirection.OUTPUT_TO_INPUT.equals((Object)linkDirection)) {
                    clone.connect(resultEntity, inputEntity, link);
                } else {
                    clone.connect(inputEntity, resultEntity, link);
                    // The reverse edge uses a copy rather than sharing one link object between two
                    // connections.
                    clone.connect(resultEntity, inputEntity, link.createCopy());
                }
                // Stops once count reaches the limit, e.g. limit 50 with 120 merged entities links
                // 50.
                if (++count != AbstractTransformAdapterV2.this._limit) continue;
                break;
            }
            return clone;
        }

        /**
         * Keeps the first of each group of entities the rule treats as the same, and folds each
         * later one into it with V2EntityMerger.
         */
        private Iterable<ElneroEntity> getMerged(Iterable<ElneroEntity> entities, MatchingRule matchingRule) {
            ElneroEntity existing;
            ArrayList<ElneroEntity> merged = new ArrayList<ElneroEntity>();
            for (ElneroEntity entity : entities) {
                existing = this.find(merged, entity, matchingRule);
                if (existing == null) {
                    merged.add(entity);
                    continue;
                }
                V2EntityMerger.merge(entity, existing);
            }
            return merged;
        }

        private ElneroEntity find(Iterable<ElneroEntity> master, ElneroEntity check, MatchingRule matchingRule) {
            for (ElneroEntity match : master) {
                MatchingRule rule = matchingRule;
                if (rule == null) {
                    rule = MatchingRule.Default;
                }
                // Only a match result of 1 counts as the same entity; any other value moves on to
                // the next candidate.
                switch (rule.match(this._registry, match, check)) {
                    case 1: {
                        return match;
                    }
                }
            }
            return null;
        }

        /**
         * Guarded by the list rather than the handler, so registering a job does not wait while a
         * callback holds the handler.
         */
        public void add(Cancellable cancellable) {
            List<Cancellable> list = this._cancellables;
            synchronized (list) {
                this._cancellables.add(cancellable);
            }
        }

        /**
         * Holds both the handler and list locks, so cancellation cannot interleave with a callback
         * or a new registration.
         */
        public synchronized void cancel() {
            List<Cancellable> list = this._cancellables;
            synchronized (list) {
                for (Cancellable c : this._cancellables) {
                    c.cancel();
                }
            }
        }
    }

    /**
     * Direction read from the link#elnero.link.direction property; the values are the lowercase
     * strings that parse matches.
     */
    private static enum LinkDirection {
        INPUT_TO_OUTPUT("input-to-output"),
        OUTPUT_TO_INPUT("output-to-input"),
        BIDIRECTIONAL("bidirectional");
        
        private final String _value;

        private LinkDirection(String value) {
            this._value = value;
        }

        public String getValue() {
            return this._value;
        }

        public static LinkDirection parse(String value) {
            for (LinkDirection direction : LinkDirection.values()) {
                if (!direction.getValue().equalsIgnoreCase(value)) continue;
                return direction;
            }
            return null;
        }
    }

    /**
     * Adapts the registry to the descriptor's InheritedTypesProvider through InheritanceHelper's
     * inheritance list.
     */
    private static class RegistryInheritedTypesProvider
    implements InheritedTypesProvider {
        private final EntityRegistry _registry;

        public RegistryInheritedTypesProvider(EntityRegistry registry) {
            this._registry = registry;
        }

        @Override
        public List<String> getAllInheritedTypes(String type) {
            return InheritanceHelper.getInheritanceList((EntityRegistry)this._registry, (String)type);
        }
    }

}
