/*
 * Runs a transform once per input entity through a runner the subclass supplies, and turns the
 * asynchronous per-input results into callback results and graphs. ResultHandler is both the done
 * mutex and the runner callback. A success merges the output entities, moves the link#, notes# and
 * bookmark# markers out of their properties, and writes the input, the outputs and
 * transform-stamped links into a new invisible in-memory graph that is reported as progress; a
 * failure becomes an error and a warning. Failures and uncancelled successes are counted under the
 * handler's lock, and reaching the input total sends a complete result and notifies a waiting
 * thread.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.matching.TypeToPropertiesMapMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.protocol.v2api.api.CodedTransformRunException;
import com.dalnono.elnero.transform.runner.api.AbstractTransformAdapter;
import com.dalnono.elnero.transform.runner.api.EntityMerger;
import com.dalnono.elnero.transform.runner.api.TransformCallback;
import com.dalnono.elnero.transform.runner.api.TransformDoneMutex;
import com.dalnono.elnero.transform.runner.api.TransformMessageCacheManager;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.transform.runner.api.impl.TransformMergeSettings;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public abstract class AbstractTransformAdapterV2 extends AbstractTransformAdapter {
    private static final Logger LOG = Logger.getLogger(AbstractTransformAdapterV2.class.getName());

    /**
     * Supplies the runner that runAsync uses to start one run per input entity.
     */
    protected abstract TransformRunnerV2 runner(TransformRunContext ctx) throws TransformRunException, TransformRunRestrictedException;

    /**
     * When false, the link#, notes# and bookmark# markers are still stripped from output entities,
     * but their values are discarded.
     */
    protected abstract boolean applyAdvancedProperties();

    /**
     * Starts one asynchronous run per input entity and returns their cancellables in iteration
     * order. Every run reports to the done mutex, which must be the ResultHandler from
     * createDoneMutex because it is cast to CallbackV2.
     */
    protected List<Cancellable> runAsync(TransformRunContext ctx) throws Exception {
        Args.notNull(ctx, "ctx");

        List<Cancellable> cancellables = new ArrayList<>();
        Map<?, ?> inputEntities = ctx.getInputEntities();
        TransformRunnerV2 runner = runner(ctx);
        for (Map.Entry<?, ?> entry : inputEntities.entrySet()) {
            // Only the map values are used, and each must be an ElneroEntity.
            ElneroEntity entity = (ElneroEntity) entry.getValue();
            cancellables.add(runner.run(entity, (TransformRunnerV2.CallbackV2) getDoneMutex()));
        }

        return cancellables;
    }

    protected TransformDoneMutex createDoneMutex(TransformRunContext ctx) {
        Args.notNull(ctx, "ctx");
        return new AbstractTransformAdapterV2.ResultHandler(ctx);
    }

    /**
     * Ignores the context and returns a new V2MatchingRuleDescriptor on each call.
     */
    protected TypeToPropertiesMapMatchingRuleDescriptor createMatchingRule(TransformRunContext context) {
        return new V2MatchingRuleDescriptor();
    }

    /**
     * Collects callbacks from the concurrent per-input runs. Every callback body runs under this
     * handler's own lock, so the counters and the last-error state change one callback at a time,
     * and notify wakes a thread waiting on the handler.
     */
    private class ResultHandler extends TransformDoneMutex implements TransformRunnerV2.CallbackV2 {
        private final TransformRunContext _ctx;
        /**
         * Number of inputs, fixed at construction; the run counts as finished when _complete
         * reaches exactly this value.
         */
        private final int _total;
        /**
         * Counts both failed and successful inputs; cancelled successes are not counted.
         */
        private int _complete;
        /**
         * Message of the most recent failure, used to suppress repeated error results.
         */
        private String _lastError;
        /**
         * Inputs whose results were processed successfully, accumulated across callbacks and
         * written under the transform's lock.
         */
        private final Map<EntityID, ElneroEntity> _inputEntitiesAll = new HashMap<>();

        public ResultHandler(TransformRunContext ctx) {
            this._ctx = ctx;
            this._total = this._ctx.getInputEntities().size();
            this._complete = 0;
        }

        /**
         * Reports a failed input unless the adapter was cancelled, then counts it. With the
         * messages "timeout", "timeout", "refused", the error result is sent for the first and
         * third only, while a warning naming the transform is sent for every failure.
         */
        @Override
        public void exception(Exception e, ElneroEntity inputEntity) {
            Args.notNull(e, "e");
            Args.notNull(inputEntity, "inputEntity");
            synchronized(this) {
                Map<EntityID, ElneroEntity> inputEntities = new HashMap<>();
                inputEntities.put(inputEntity.getID(), inputEntity);
                if (!AbstractTransformAdapterV2.this.isCancelled()) {
                    TransformCallback cb = this._ctx.getCallback();
                    String message = e.getMessage();
                    // Only report an error once when consecutive inputs fail with the same message
                    if (!Utilities.compareObjects(message, this._lastError)) {
                        if (e instanceof CodedTransformRunException) {
                            cb.resultReceived(TransformResult.nonInterruptingError(message, ((CodedTransformRunException)e).getCode()));
                        } else {
                            cb.resultReceived(TransformResult.nonInterruptingError(message));
                        }
                    }

                    // Updated after every uncancelled failure, so only a change of message from
                    // the previous failure triggers a new error result.
                    this._lastError = message;
                    message = "Transform " + this._ctx.getTransform().getDisplayName() + " returned with an error: " + message;
                    AbstractTransformAdapterV2.LOG.fine(message);
                    cb.resultReceived(TransformResult.warning(message));
                }

                // Counted even when cancelled, so cancelled failures still move the run towards
                // completion.
                ++this._complete;
                this.checkFinished(inputEntities);
            }
        }

        /**
         * Turns one input's output into a result graph and a progress report. On cancellation it
         * only notifies a waiter and does not count the input.
         */
        @Override
        public void success(TransformRunnerV2.RunResultV2 result) {
            Args.notNull(result, "result");
            synchronized(this) {
                ElneroEntity inputEntity = result.getInput();
                EntityID inputEntityID = inputEntity.getID();
                if (AbstractTransformAdapterV2.this.isCancelled()) {
                    this.notify();
                } else {
                    TransformDefinition transform = this._ctx.getTransform();
                    MatchingRuleDescriptor matchingRule;
                    // Locking the shared transform definition serializes matching-rule updates
                    // with any other code that also synchronizes on this definition.
                    synchronized(transform) {
                        matchingRule = AbstractTransformAdapterV2.this.updateMatchingRule(this._ctx, result.getEntities());
                        this._inputEntitiesAll.put(inputEntityID, inputEntity);
                    }

                    Map<EntityID, ElneroEntity> inputEntities = new HashMap<>();
                    inputEntities.put(inputEntityID, inputEntity);
                    String message;
                    TransformCallback cb = this._ctx.getCallback();
                    List messages = result.getMessages();
                    // Messages go both to the message cache manager and to the callback as one
                    // messages result.
                    if (messages.size() > 0) {
                        TransformMessageCacheManager msgDisplayer = TransformMessageCacheManager.getDefault();
                        msgDisplayer.handle(this._ctx, inputEntity, messages);
                        cb.resultReceived(TransformResult.messages(messages, inputEntity));
                    }

                    // Link properties must be pulled out before merging, so merged entities no
                    // longer carry link# properties; the map keeps the unmerged entities as keys
                    // for the link lookup in buildResultGraph.
                    Map<ElneroEntity, DataSources.Map> entitiesAndLinkProps = this.extractLinkProperties(result.getEntities());
                    Map entities = EntityMerger.getMerged(this._ctx, result.getEntities(), matchingRule);
                    // Notes and bookmarks are applied to the merged entities that go into the
                    // graph.
                    this.convertNonProperties(entities.keySet());
                    // The graph receives a clone of the input rather than the input object itself.
                    GraphID resultGraphID = this.buildResultGraph(inputEntity.createClone(), entitiesAndLinkProps, entities);
                    // The reported count is taken before merging.
                    int entityCount = result.getEntities().size();
                    message = "Transform " + transform.getDisplayName() + " returned with " + entityCount + " entities.";
                    AbstractTransformAdapterV2.LOG.fine(message);
                    cb.resultReceived(TransformResult.info(message, false));
                    // The progress result maps the input ID to the IDs of the unmerged output
                    // entities.
                    List<EntityID> outputEntities = (List)entitiesAndLinkProps.keySet().stream().map((entity) -> {
                        return entity.getID();
                    }).collect(Collectors.toList());
                    cb.resultReceived(TransformResult.progress(message, this.getProgressPercentage(), resultGraphID, entityCount, false, Collections.singletonMap(inputEntityID, outputEntities)));
                    ++this._complete;
                    this.checkFinished(this._inputEntitiesAll);
                }
            }
        }

        private int getProgressPercentage() {
            // Integer percentage of finished inputs, capped at 100; for example, 3 of 8 done gives
            // 300 / 8 = 37.
            return Math.min(100 * this._complete / this._total, 100);
        }

        /**
         * Sends the complete result and notifies one waiter exactly when the count equals the
         * total. Java locks are reentrant, so calling this from the callbacks' synchronized blocks
         * does not block.
         */
        private void checkFinished(Map<EntityID, ElneroEntity> inputEntities) {
            synchronized(this) {
                if (this._complete == this._total) {
                    String message = "Transform " + this._ctx.getTransform().getDisplayName() + " done";
                    AbstractTransformAdapterV2.LOG.fine(message);
                    this._ctx.getCallback().resultReceived(TransformResult.complete(message));
                    this.notify();
                }

            }
        }

        // Turns the special "notes#" and "bookmark#" properties into entity notes and bookmarks
        private void convertNonProperties(Iterable<ElneroEntity> entities) {
            Iterator entityIterator = entities.iterator();

            while(entityIterator.hasNext()) {
                ElneroEntity entity = (ElneroEntity)entityIterator.next();
                PropertyDescriptorCollection properties = entity.getProperties();
                // Markers are collected and removed after the scan, so the collection is not
                // changed while it is being iterated.
                List<PropertyDescriptor> toRemove = new ArrayList<>();
                Iterator propertyIterator = properties.iterator();

                while(propertyIterator.hasNext()) {
                    PropertyDescriptor property = (PropertyDescriptor)propertyIterator.next();
                    String name = property.getName();
                    Object value;
                    if ("notes#".equals(name)) {
                        if (AbstractTransformAdapterV2.this.applyAdvancedProperties()) {
                            value = entity.getValue(property);
                            if (value != null) {
                                entity.setNotes(value.toString());
                                entity.setShowNotes(true);
                            }
                        }

                        // Removed even when advanced properties are off, so the marker never stays
                        // on the entity as a property.
                        toRemove.add(property);
                    }

                    if ("bookmark#".equals(name)) {
                        if (AbstractTransformAdapterV2.this.applyAdvancedProperties()) {
                            value = entity.getValue(property);
                            Integer bookmark = null;
                            // Accepts an Integer or a string that Integer.decode can read, such as
                            // "12" or "0x0C" (both give 12). An unreadable string prints a stack
                            // trace and leaves the bookmark unchanged.
                            if (value instanceof Integer) {
                                bookmark = (Integer)value;
                            } else if (value instanceof String) {
                                try {
                                    bookmark = Integer.decode((String)value);
                                } catch (NumberFormatException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            }

                            if (bookmark != null) {
                                entity.setBookmark(bookmark);
                            }
                        }

                        toRemove.add(property);
                    }
                }

                properties.removeAll(toRemove);
            }

        }

        // Moves "link#"-prefixed entity properties into the properties of the link to that entity
        private Map<ElneroEntity, DataSources.Map> extractLinkProperties(Iterable<ElneroEntity> entities) {
            Map<ElneroEntity, DataSources.Map> entitiesAndLinkProps = new HashMap<>();
            Iterator entityIterator = entities.iterator();

            while(entityIterator.hasNext()) {
                ElneroEntity entity = (ElneroEntity)entityIterator.next();
                // Every entity gets an entry, even an empty map, so later lookups find a map for
                // every processed entity.
                DataSources.Map linkProps = new DataSources.Map();
                PropertyDescriptorCollection properties = entity.getProperties();
                List<PropertyDescriptor> toRemove = new ArrayList<>();
                Iterator propertyIterator = properties.iterator();

                while(propertyIterator.hasNext()) {
                    PropertyDescriptor property = (PropertyDescriptor)propertyIterator.next();
                    String name = property.getName();
                    String prefix = "link#";
                    // A bare "link#" with nothing after it is left as an ordinary entity property.
                    if (name.startsWith("link#") && name.length() > "link#".length()) {
                        if (AbstractTransformAdapterV2.this.applyAdvancedProperties()) {
                            name = name.substring("link#".length());
                            // The new descriptor keeps type, display name and flags; only the name
                            // loses its prefix, e.g. "link#elnero.link.label" becomes
                            // "elnero.link.label".
                            PropertyDescriptor pd = new PropertyDescriptor(property.getType(), name, property.getDisplayName());
                            pd.setHidden(property.isHidden());
                            pd.setNullable(property.isNullable());
                            pd.setReadonly(property.isReadonly());
                            // The value is read from the entity before the original property is
                            // removed below.
                            linkProps.put(pd, entity.getValue(property));
                        }

                        toRemove.add(property);
                    }
                }

                properties.removeAll(toRemove);
                entitiesAndLinkProps.put(entity, linkProps);
            }

            return entitiesAndLinkProps;
        }

        /**
         * Builds a new invisible in-memory graph holding the input, each merged output entity and
         * the links between them, and returns its ID.
         */
        private GraphID buildResultGraph(ElneroEntity input, Map<ElneroEntity, DataSources.Map> entitiesAndLinkProps, Map<ElneroEntity, List<ElneroEntity>> mergedEntities) {
            int newEntityCount = 0;
            GraphID graphID = null;
            GraphStore graphStore = null;

            try {
                graphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
                graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                graphStore.beginUpdate();
                // The input is added only when the transform produced at least one entity.
                if (!entitiesAndLinkProps.isEmpty()) {
                    GraphStoreWriter.addEntity(graphID, input);
                }

                Iterator<Map.Entry<ElneroEntity, List<ElneroEntity>>> entryIterator = mergedEntities.entrySet().iterator();

                while(entryIterator.hasNext()) {
                    Map.Entry<ElneroEntity, List<ElneroEntity>> entry = entryIterator.next();
                    ElneroEntity entity = entry.getKey();
                    List<ElneroEntity> entities = entry.getValue();
                    GraphStoreWriter.addEntity(graphID, entity);
                    // With link merging on, only the first original entity yields a link, so each
                    // merged entity gets one link instead of one per original, the same count
                    // getLinkCount gives.
                    if (TransformMergeSettings.isMergeLinks()) {
                        entities = Collections.singletonList(entities.get(0));
                    }

                    Iterator<ElneroEntity> originalIterator = entities.iterator();

                    while(originalIterator.hasNext()) {
                        ElneroEntity originalEntity = originalIterator.next();
                        ElneroLink link = this._ctx.getLinkFactory().createInstance(ElneroLinkSpec.getTransformSpec(), true);
                        // Defaults to input-to-output; an "elnero.link.direction" link property,
                        // matched by name without regard to case, can change it.
                        AbstractTransformAdapterV2.LinkDirection direction = AbstractTransformAdapterV2.LinkDirection.INPUT_TO_OUTPUT;
                        DataSources.Map linkProps = entitiesAndLinkProps.get(originalEntity);
                        Iterator propertyIterator = linkProps.entrySet().iterator();

                        while(propertyIterator.hasNext()) {
                            Map.Entry<PropertyDescriptor, Object> property = (Map.Entry)propertyIterator.next();
                            PropertyDescriptor pd = property.getKey();
                            Object propertyValue = property.getValue();
                            if ("elnero.link.direction".equalsIgnoreCase(pd.getName())) {
                                // A non-string value keeps the default, while a string that parse
                                // cannot match yields null and so takes the last branch below.
                                if (propertyValue instanceof String) {
                                    direction = AbstractTransformAdapterV2.LinkDirection.parse((String)propertyValue);
                                }
                            } else {
                                link.setValue(pd, propertyValue);
                            }
                        }

                        // The transform stamps are set after the copied link properties, so they
                        // overwrite any link property with the same name.
                        TransformDefinition transform = this._ctx.getTransform();
                        PropertyDescriptorCollection properties = link.getProperties();
                        link.setValue(properties.get("elnero.link.transform.name"), transform.getName());
                        link.setValue(properties.get("elnero.link.transform.display-name"), transform.getDisplayName());
                        link.setValue(properties.get("elnero.link.transform.version"), transform.getVersion());
                        link.setValue(properties.get("elnero.link.transform.run-date"), new DateTime());
                        if (AbstractTransformAdapterV2.LinkDirection.INPUT_TO_OUTPUT.equals(direction)) {
                            // Each added link is a fresh copy, so the template link that is reused
                            // for setting values is not itself placed in the graph.
                            GraphStoreWriter.addLink(graphID, link.createCopy(), new LinkEntityIDs(input.getID(), entity.getID()));
                        } else if (AbstractTransformAdapterV2.LinkDirection.OUTPUT_TO_INPUT.equals(direction)) {
                            ElneroLink linkCopy = link.createCopy();
                            linkCopy.setReversed(true);
                            GraphStoreWriter.addLink(graphID, linkCopy, new LinkEntityIDs(entity.getID(), input.getID()));
                        } else {
                            // Bidirectional or unknown direction: link both ways
                            GraphStoreWriter.addLink(graphID, link.createCopy(), new LinkEntityIDs(input.getID(), entity.getID()));
                            ElneroLink linkCopy = link.createCopy();
                            linkCopy.setReversed(true);
                            GraphStoreWriter.addLink(graphID, linkCopy, new LinkEntityIDs(entity.getID(), input.getID()));
                        }
                    }

                    ++newEntityCount;
                    // Stops once the entity count reaches the adapter's limit; a limit that is
                    // never equalled, such as zero, writes every entity.
                    if (newEntityCount == AbstractTransformAdapterV2.this.getLimit()) {
                        break;
                    }
                }
            } catch (GraphStoreException ex) {
                // A store failure is printed and the graph ID obtained so far is still returned,
                // or null if the graph was never created.
                Exceptions.printStackTrace(ex);
            } finally {
                if (graphStore != null) {
                    // Closes the update whenever a store was obtained, including after a failure.
                    graphStore.endUpdate(null);
                }

            }

            return graphID;
        }

        /**
         * Number of links one merged entity gets: one when links are merged, otherwise one per
         * original entity.
         */
        private int getLinkCount(List<ElneroEntity> mergedEntities) {
            return TransformMergeSettings.isMergeLinks() ? 1 : mergedEntities.size();
        }
    }

    /**
     * Accepted values of the elnero.link.direction link property.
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

        /**
         * Case-insensitive match on the value strings; for example, "Output-To-Input" gives
         * OUTPUT_TO_INPUT. Returns null for an unknown or null value.
         */
        public static AbstractTransformAdapterV2.LinkDirection parse(String value) {
            LinkDirection[] directions = values();
            int count = directions.length;

            for(int i = 0; i < count; ++i) {
                LinkDirection direction = directions[i];
                if (direction.getValue().equalsIgnoreCase(value)) {
                    return direction;
                }
            }

            return null;
        }
    }
}
