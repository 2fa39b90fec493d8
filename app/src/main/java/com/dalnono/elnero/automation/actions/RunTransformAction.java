/*
 * Runs one transform as a machine action on the payload's entities and completes with the entities
 * the run adds to or merges into the target graph. start resolves the transform and its server,
 * then collects inputs while the action's settings are briefly applied to the transform. It then
 * starts a run whose callback gathers the results and completes the action once. The action also
 * serves as the run's DataSource, answering from its own settings first and from the captured
 * inputs second. A per-context seen set lets later runs of the same action drop merged entities
 * that were already returned.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.PropertySupport;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.TransformInputProvider;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunManager;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformServerMap;
import com.dalnono.elnero.transform.runner.api.TransformServerMapProvider;
import com.dalnono.elnero.transform.runner.api.TransformsCallback;
import com.dalnono.elnero.transform.runner.api.TransformsHandle;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.collections.CompoundReadonlyCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

class RunTransformAction extends PropertySupport implements Action, DataSource {
    private static final Logger LOG = Logger.getLogger(RunTransformAction.class.getName());
    private TransformDefinition _transform;
    /**
     * Set by getTransformInputs and read by getValue, so getValue needs getTransformInputs to have
     * run first.
     */
    private DataSource _inputs;
    private static final String DOB_VARIABLE = "elnero.automation.dob";
    /**
     * Holds the running transform for cancel; it is cleared when the run reports an error or
     * completes.
     */
    private TransformsHandle _handle;
    /**
     * Shared with the callback, which stops collecting results once this is true; nothing here
     * sets it back to false.
     */
    private boolean _cancelled = false;
    /**
     * The same count is declared in getProgressSteps and reported at completion, so the announced
     * steps match the reported ones.
     */
    private static final int PROGRESS_TICKS = 3;

    public RunTransformAction(TransformDefinition transform) {
        _transform = transform;
    }

    protected RunTransformAction() {
    }

    /**
     * Defaults to true when unset; a non-Boolean setting makes the cast throw.
     */
    protected boolean ignoreSeenEntities() {
        return (Boolean) getProperty("ignoreSeenEntities", true);
    }

    @Override
    public String getName() {
        // Example: the value "a.b.ToPerson" gives "run(ToPerson)", and a missing value gives
        // "run(null)".
        String name = (String) getValue();
        if (name != null) {
            name = stripNamespace(name);
        }
        return String.format("%s(%s)", getSimpleName(), name);
    }

    @Override
    public String getSimpleName() {
        return "run";
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void start(final AutomationContext ctx, Payload payload, final Callback cb) {
        // An empty payload completes at once with an empty payload, and no transform is run.
        if (payload.isEmpty()) {
            cb.completed(Payloads.getEmpty());
            return;
        }

        TransformDefinition transform = getTransform();
        if (transform == null) {
            cb.failed("Transform does not exist", null);
            return;
        }

        LOG.log(Level.FINE, "Running {0}", transform.getDisplayName());
        // The server map is built for this transform alone and only its first entry is taken, so
        // the map must hold at least one entry or next() throws.
        TransformServerMap serverMap = TransformServerMapProvider.getDefault().get(Collections.singleton(transform), null);
        Map.Entry<TransformDefinition, TransformServerInfo> entry = (Map.Entry<TransformDefinition, TransformServerInfo>) serverMap.getMap().entrySet().iterator().next();
        // The run uses the definition from the map key instead of the one from getTransform.
        transform = entry.getKey();
        TransformServerInfo tas = entry.getValue();
        if (tas == null) {
            cb.failed(String.format("No server found for transform '%s'. Has the TAS been removed since writing this machine?", transform.getName()), null);
            return;
        }

        // Null comes back when the input provider returns no inputs, and that case is reported as
        // cancelled input.
        DataSource inputs = getTransformInputs(transform, tas);
        if (inputs == null) {
            cb.failed("Transform input cancelled", null);
            return;
        }

        ctx.getLogger().info(getName());

        GraphID graphID = ctx.getTargetGraphID();
        EntityRegistry entityRegistry = ctx.getEntityRegistry();
        EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
        LinkFactory linkFactory = LinkFactory.forGraphID(graphID);
        // The callback captures ctx and cb and is the only place that completes cb after the run
        // starts.
        TransformsCallback runCallback = createCallback(ctx, cb);
        Set<EntityID> ids = GraphStoreHelper.getIds(payload.getEntities());

        String machineName = getMachineName(ctx);
        // The handle is kept so cancel can stop this run; cb is completed later from the callback.
        _handle = TransformRunManager.getDefault().runTransform(graphID, transform, tas, inputs, ids, entityRegistry, entityFactory, linkFactory, false, runCallback, TransformRunOrigin.fromMachineRun(machineName));

    }

    /**
     * Returns null when the "machine-name" global is missing or is not a String.
     */
    private String getMachineName(AutomationContext ctx) {
        String ret = null;
        Object machineNameObj = ctx.getGlobal("machine-name");
        if (machineNameObj instanceof String) {
            ret = (String) machineNameObj;
        }
        return ret;
    }

    /**
     * The set is stored as a context global keyed by this action instance, so each action keeps
     * its own seen entities across runs in one context. Its weak keys let entities that are no
     * longer referenced elsewhere drop out.
     */
    private Set<ElneroEntity> getSeenList(final AutomationContext ctx) {
        Set<ElneroEntity> seenList = (Set<ElneroEntity>) ctx.getGlobal(this);
        if (seenList == null) {
            seenList = Collections.newSetFromMap(new WeakHashMap<ElneroEntity, Boolean>());
            ctx.setGlobal(this, seenList);
        }
        return seenList;
    }

    public DataSource getTransformInputs(TransformDefinition transform, TransformServerInfo server) {
        // The action's settings are written onto the transform only while the provider collects
        // inputs, so the provider sees them; the previous values are written back afterwards.
        Map<PropertyDescriptor, Object> settings = overrideTransformSettings(transform);

        _inputs = TransformInputProvider.getDefault().getInputs(transform, server);

        restoreTransformSettings(transform, settings);

        return _inputs != null ? this : null;
    }

    private TransformsCallback createCallback(final AutomationContext ctx, final Callback cb) {
        return new TransformsCallback() {
            // _new and _merged accumulate across every result batch of the run until completion.
            private final Set<ElneroEntity> _new = new HashSet();
            private final Set<ElneroEntity> _merged = new HashSet();
            private boolean _transformCompleted = false;

            public void onTransformResultAddedToTargetGraph(TransformRunContext transformCtx, Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities) {
                LOG.log(Level.FINE, "Transform result from {0}, {1} new and {2} merged entities", new Object[]{transformCtx.getTransform(), newEntities != null ? newEntities.size() : 0, mergedEntities != null ? mergedEntities.size() : 0});
                // After cancel, later batches are logged but neither stamped nor collected.
                if (!_cancelled) {
                    setDateOfBirth(ctx, newEntities);
                    setDateOfBirth(ctx, mergedEntities);

                    addToSets(newEntities, mergedEntities);
                }
            }

            public void onTransformError(TransformRunContext ctx1, List<TransformMessage> messages) {
                // An error only drops the handle and leaves cb alone, which is completed only from
                // onTransformComplete.
                _handle = null;
            }

            public void onTransformComplete(TransformRunContext transformCtx) {
                // The flag makes a repeated completion notice a no-op, so cb is completed at most
                // once per callback.
                if (!_transformCompleted) {
                    LOG.log(Level.FINE, "Transform complete: {0}", transformCtx.getTransform());
                    _transformCompleted = true;
                    _handle = null;
                    Set<ElneroEntity> seen = getSeenList(ctx);
                    // The payload is built before the seen set is updated, so this run's own
                    // entities are not filtered out of its result.
                    Payload payload = createPayload(seen);
                    add(seen, payload);

                    ctx.progress(PROGRESS_TICKS);

                    cb.completed(payload);
                }
            }

            private void setDateOfBirth(AutomationContext ctx, Collection<ElneroEntity> entities) {
                if (entities != null) {
                    // Every entity in one batch gets the same timestamp under DOB_VARIABLE.
                    DateTime now = new DateTime(System.currentTimeMillis());
                    VariableStore.setValue(ctx, entities, DOB_VARIABLE, now, true, true);
                }
            }

            private void addToSets(Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities) {
                if (newEntities != null) {
                    _new.addAll(newEntities);
                }
                // Example: an entity that arrives as new in one batch and as merged in a later one
                // stays only in _new, while an entity reported as merged first goes to _merged.
                if (mergedEntities != null) {
                    for (ElneroEntity merged : mergedEntities) {
                        if (_new.contains(merged)) {
                            _new.add(merged);
                        } else {
                            _merged.add(merged);
                        }
                    }
                }
            }

            private Payload createPayload(Set<ElneroEntity> seen) {
                Collection<ElneroEntity> merged;
                if (_new.isEmpty() && _merged.isEmpty()) {
                    return Payloads.getEmpty();
                } else if (ignoreSeenEntities()) {
                    merged = subtract(_merged, seen);
                } else {
                    merged = _merged;
                }

                CompoundReadonlyCollection<ElneroEntity> entities = new CompoundReadonlyCollection(_new, merged);
                return Payloads.fromEntities(entities);
            }

            // Every entity in the payload, new or merged, is marked as seen, so a later run of
            // this action in the same context drops it if it comes back merged.
            private void add(Set<ElneroEntity> seen, Payload payload) {
                if (ignoreSeenEntities()) {
                    for (ElneroEntity entity : payload.getEntities()) {
                        seen.add(entity);
                    }
                }
            }

            private Collection<ElneroEntity> subtract(Collection<ElneroEntity> a, Collection<ElneroEntity> b) {
                // Removes entries from _merged in place, so the callback's merged set no longer
                // holds the seen entities.
                a.removeAll(b);
                return a;
            }
        };

    }

    public TransformDefinition getTransform() {
        return _transform;
    }

    /**
     * Keeps the text after the last dot: "a.b.ToPerson" gives "ToPerson", a name without a dot is
     * returned unchanged, and a name ending in a dot gives "".
     */
    private String stripNamespace(String name) {
        int index = name.lastIndexOf(".");
        if (index >= 0 && index < name.length()) {
            return name.substring(index + 1, name.length());
        }
        return name;
    }

    /**
     * Only settings whose converted value is non-null are overridden and backed up, so
     * restoreTransformSettings touches exactly those.
     */
    private Map<PropertyDescriptor, Object> overrideTransformSettings(TransformDefinition transform) {
        Map<PropertyDescriptor, Object> backup = new HashMap<>();
        DisplayDescriptorCollection properties = transform.getProperties();
        for (DisplayDescriptor dd : properties) {
            Object value = getProperty(dd);
            if (value != null) {
                backup.put(dd, transform.getValue(dd));
                transform.setValue(dd, value);
            }
        }
        return backup;
    }

    private void restoreTransformSettings(TransformDefinition transform, Map<PropertyDescriptor, Object> settings) {
        for (Map.Entry<PropertyDescriptor, Object> entry : settings.entrySet()) {
            PropertyDescriptor pd = entry.getKey();
            Object value = entry.getValue();
            transform.setValue(pd, value);
        }
    }

    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        // The slider setting is clamped before use: 25000 becomes 10000, and 0 or a negative value
        // becomes 12. The two license modes checked below cap it further at their per-transform
        // result limit.
        if ("elnero.global.slider".equals(descriptor.getName())) {
            Object slider = getProperty("slider");
            if (slider != null) {
                // The slider setting must be an Integer, since any other type makes this cast
                // throw.
                int sliderValue = (Integer) slider;
                if (sliderValue > 10000) {
                    sliderValue = 10000;
                }
                if (sliderValue <= 0) {
                    sliderValue = 12;
                }
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                if (licenseMode.isFree() || licenseMode.isElneroIdMode()) {
                    sliderValue = Math.min(sliderValue, LicenseFeatures.getMaxResultsPerTransform(licenseMode));
                }
                return sliderValue;
            }
        }
        Object value = getProperty(descriptor);

        // An action setting wins; otherwise the value comes from the inputs captured in
        // getTransformInputs.
        return value != null ? value : _inputs.getValue(descriptor);
    }

    /**
     * Writes are not stored, so values come only from the action's settings and the captured
     * inputs.
     */
    public void setValue(PropertyDescriptor descriptor, Object value) {
    }

    public void clear() {
    }

    /**
     * Looks up the setting by the descriptor's name and converts it when its type is not
     * assignable to the descriptor's type. A failed conversion is printed and yields null, so
     * getValue falls back to the captured inputs and overrideTransformSettings leaves that setting
     * as it was.
     */
    private Object getProperty(PropertyDescriptor descriptor) {
        Object value = getProperty(descriptor.getName());
        if (value != null) {
            Class fromType = value.getClass();
            Class toType = descriptor.getType();
            if (!Converter.isAssignableFrom(toType, fromType)) {
                try {
                    value = Converter.convert(value, fromType, toType);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                    value = null;
                }
            }
        }
        return value;
    }

    @Override
    public MachineInput getInputDescriptor() {
        return new TransformConstraint(getTransform());
    }

    private static class TransformConstraint implements MachineInput {
        private final TransformDefinition _transform;

        public TransformConstraint(TransformDefinition transform) {
            _transform = transform;
        }

        @Override
        public boolean isSatisfiedByAny(AutomationContext ctx, Payload payload, InheritedTypesProvider typesProvider) {
            Collection<EntityID> entityIDs = payload.getEntityIDs();
            // The IDs are copied into a HashSet only when the payload does not already supply a
            // Set.
            Set<EntityID> entityIDSet = (entityIDs instanceof Set) ? (Set<EntityID>) entityIDs : new HashSet<>(entityIDs);
            // A missing transform is never satisfied.
            return _transform != null && _transform.getInputConstraint().isSatisfiedByAny(ctx.getTargetGraphID(), entityIDSet, typesProvider);
        }

        @Override
        public String[] getSupportedEntityTypes() {
            List<String> types = _transform != null ? _transform.getInputConstraint().getInputTypeNames() : null;
            if (types == null) {
                // An unknown transform, or one without input type names, yields an empty array
                // rather than null.
                return new String[]{};
            }
            return (String[]) types.toArray(new String[]{});
        }

        @Override
        public boolean continueCheck() {
            return false;
        }

        @Override
        public String toString() {
            return String.format("TRANSFORM(%s)", _transform.getName());
        }
    }

    @Override
    public void cancel() {
        // The flag is set first so that results arriving after cancel are ignored. A null handle,
        // before start or after the run ends, skips the manager call.
        _cancelled = true;
        if (_handle != null) {
            TransformRunManager.getDefault().cancel(_handle);
        }
    }

    @Override
    public InitializationContext initialize(final Payload initialPayload) {
        return new InitializationContext() {
            Payload _initialPayload = initialPayload;

            @Override
            public String[] getErrors() {
                List<String> errors = new ArrayList<>();

                EntityRegistry entityRegistry = EntityRegistry.getDefault();
                List<String> missingEntities = new ArrayList<>();
                checkMissingStartEntity(entityRegistry, missingEntities);

                TransformDefinition def = RunTransformAction.this.getTransform();
                if (def == null) {
                    errors.add(String.format(MachineMessageHandler.TRANSFORM_PREFIX + " '%s' was not found.", RunTransformAction.this.getValue()));
                } else {
                    checkMissingOutputEntities(def, entityRegistry, missingEntities);
                }

                if (errors.isEmpty() && missingEntities.isEmpty()) {
                    return null;
                } else {
                    for (String missingEntity : missingEntities) {
                        errors.add(String.format("The entity '%s' was not found.", missingEntity));
                    }
                }
                return errors.toArray(new String[errors.size()]);
            }

            @Override
            public int getProgressSteps() {
                return PROGRESS_TICKS;
            }

            private void checkMissingOutputEntities(TransformDefinition def, EntityRegistry entityRegistry, List<String> missingEntities) {
                Set<String> outputEntities = def.getOutputEntities();
                for (String output : outputEntities) {
                    // Each output entry may list several comma-separated type names; for example,
                    // "A, B" is checked as "A" and "B".
                    String[] split = output.split(",");
                    for (String part : split) {
                        String trimmed = part.trim();
                        checkMissingEntities(trimmed, entityRegistry, missingEntities);
                    }
                }
            }

            private void checkMissingStartEntity(EntityRegistry entityRegistry, List<String> missingEntities) {
                if (_initialPayload != null) {
                    Collection<ElneroEntity> entities = _initialPayload.getEntities();
                    // Start types are checked only for payloads of fewer than 100 entities.
                    if (entities.size() < 100) {
                        for (ElneroEntity entity : entities) {
                            String trimmed = entity.getTypeName().trim();
                            checkMissingEntities(trimmed, entityRegistry, missingEntities);
                        }
                    }
                }
            }

            private void checkMissingEntities(String trimmed, EntityRegistry entityRegistry, List<String> missingEntities) {
                // Blank names are skipped, and each missing name is recorded once, however many
                // entities share it.
                if (trimmed.length() > 0) {
                    if (!entityRegistry.contains(trimmed)) {
                        if (!missingEntities.contains(trimmed)) {
                            missingEntities.add(trimmed);
                        }
                    }
                }
            }
        };
    }
}
