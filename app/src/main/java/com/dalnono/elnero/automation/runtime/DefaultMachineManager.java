/*
 * Tracks compiled machine runs for each target document and drives them through the shared runner.
 * Starting a machine compiles its code into a runtime and can initialize it to check for errors
 * and count progress steps. The runtime is then stored under its document and machine and handed
 * to the runner. Each runtime reports back through a listener that finds its entry by reference,
 * adds to a tick counter, drops the entry on a terminal state and passes a translated event to
 * registered listeners. Closing a graph editor stops every machine on that editor's document.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineCompiler;
import com.dalnono.elnero.automation.MachineCompilerOptions;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineException;
import com.dalnono.elnero.automation.MachineManager;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.MachineRuntimeEvent;
import com.dalnono.elnero.automation.MachineRuntimeListener;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.RuntimeState;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphLogger;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

public class DefaultMachineManager extends MachineManager {
    /**
     * The outer key is the target document and the inner key the machine; remove and stopAll drop
     * a document's entry once its machines are gone.
     */
    private final Map<DataObject, Map<MachineDescriptor, MachineRuntimeDescriptor>> _machines =
            new HashMap<DataObject, Map<MachineDescriptor, MachineRuntimeDescriptor>>();
    /**
     * Created on the first addMachineListener and null until then, which fireMachineProgress
     * checks.
     */
    private LinkedList<MachineRuntimeListener> _listeners;
    
    public DefaultMachineManager() {
        attachGraphEditorListener();
    }

    /**
     * Refuses to start when any runtime on the same document is busy or suspended, so only one
     * machine runs per graph at a time. The compile options come from the payload through
     * getOptions. If compilation or validation throws, no descriptor is stored for this machine.
     */
    @Override
    public void start(DataObject target, MachineDescriptor machine, Payload payload, boolean validate, int iterationCount, boolean shutdownWhenComplete) throws MachineException {
        Map<MachineDescriptor, MachineRuntimeDescriptor> machines = _machines.get(target);
        if(machines != null && !machines.isEmpty()) {
            boolean found = false;
            Set<Map.Entry<MachineDescriptor, MachineRuntimeDescriptor>> set = machines.entrySet();
            for (Map.Entry<MachineDescriptor, MachineRuntimeDescriptor> entry : set) {
                MachineRuntime runtime = entry.getValue().getRuntime();
                if(runtime != null && (runtime.isBusy() || runtime.isSuspended())) {
                    found = true;
                    break;
                }
            }
            if(found) {
                throw new MachineRuntimeException("A machine is already running on this graph");
            }
        }
     
        if(machines == null) {
            machines = new HashMap<MachineDescriptor, MachineRuntimeDescriptor>();
            _machines.put(target, machines);
        }
        
        MachineRuntimeDescriptor runtimeDescriptor = machines.get(machine);
        // An existing but idle descriptor is replaced, so each start compiles anew and its
        // progress counters begin at zero.
        if(runtimeDescriptor == null || !runtimeDescriptor.getRuntime().isBusy()) {
            MachineRuntime runtime = create(machine, iterationCount, shutdownWhenComplete, getOptions(target, payload));
            runtimeDescriptor = new MachineRuntimeDescriptor(runtime);
    
            // Validation initializes the runtime with the payload and sets the total progress
            // ticks. Without it the total stays 0, and getCurrentProgressPercent then divides by
            // zero.
            if(validate) {
                validate(target, runtimeDescriptor, payload);
            }
            // The listener is attached and the descriptor stored only after validation succeeds,
            // so a failed validation leaves neither behind.
            runtimeDescriptor.getRuntime().addMachineProgressListener(progressListener());
            machines.put(machine, runtimeDescriptor);
        }

        if(!runtimeDescriptor.getRuntime().isBusy()) {
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            int planMaxResultsPerTransform = LicenseFeatures.getMaxResultsPerTransform(licenseMode);
            // The limit warning shows in one of two cases: in a free mode, or in a gateway mode when
            // the plan allows fewer than 50 results per transform. The && binds tighter than ||.
            if (licenseMode.isFree() || licenseMode.isGatewayElneroId() && planMaxResultsPerTransform < 50) {
                this.showLimitDialog(planMaxResultsPerTransform);
            }
            
            // The start sound plays and, for graph documents, a line is logged to that graph
            // before the runner starts the run.
            SoundPlayer.instance().play("machinestart");
            if(target instanceof GraphDataObject) {
                GraphDataObject gdo = (GraphDataObject) target;
                GraphID graphID = gdo.getGraphID();
                GraphLogger.getDefault().log(graphID, "Running machine " + machine.getDisplayName());
            }
            MachineRunner.getDefault().start(runtimeDescriptor.getRuntime(), target, payload);
        }
        else {
            throw new MachineRuntimeException("Machine already running");
        }
    }
    
    /**
     * Drawing options are chosen only when the payload holds exactly one entity and the document
     * exposes a graph with an ID. That entity's inherited value, trimmed and lower-cased, must
     * start with drawme( and end with ). For example "  DrawMe(Circle) " becomes "drawme(circle)"
     * and is passed to MachineCompilerOptions.Drawing. Every other case falls back to DEFAULT.
     */
    private MachineCompilerOptions getOptions(DataObject target, Payload payload) {
        Collection<ElneroEntity> entities = payload.getEntities();
        if(entities.size() == 1) {
            GraphCookie gCookie = target.getLookup().lookup(GraphCookie.class);
            if(gCookie != null) {
                GraphID graphID = gCookie.getGraphID();
                if(graphID != null) {
                    EntityRegistry registry = EntityRegistry.forGraphID(graphID);
                    ElneroEntity entity = entities.iterator().next();
                    Object val = InheritanceHelper.getValue(registry, entity);
                    if(val != null) {
                        String trimmed = val.toString().trim().toLowerCase();
                        if(trimmed.startsWith("drawme(") && trimmed.endsWith(")")) {
                            return new MachineCompilerOptions.Drawing(trimmed);
                        }
                    }
                }
            }
        }
        return MachineCompilerOptions.DEFAULT;
    }
    
    /**
     * Runs with Integer.MAX_VALUE iterations and no shutdown on completion.
     */
    @Override
    public void start(DataObject target, MachineDescriptor machine, Payload payload, boolean validate) throws MachineException {
        this.start(target, machine, payload, validate, Integer.MAX_VALUE, false);
    }
    
    @Override
    public void start(DataObject target, MachineDescriptor machine, boolean validate) throws MachineException {
        this.start(target, machine, Payloads.getEmpty(), validate);
    }
    
    /**
     * The event is ignored when its runtime is no longer registered, for example after stop
     * removed it, so listeners hear nothing about it then. Ticks accumulate on every event. A
     * Failed, Completed or Cancelled state removes the entry before the event is fired, and
     * Waiting zeroes the count so the next percentage starts from 0.
     */
    private MachineProgressListener progressListener(){
        return new MachineProgressListener() {
            @Override
            public void machineProgress(MachineProgressEvent event) {
                MachineRuntime runtime = (MachineRuntime) event.getSource();
                Object[] result = findDescriptorAndTarget(runtime);
                if(result != null) {
                    DataObject target = (DataObject) result[0];
                    MachineDescriptor machine = (MachineDescriptor) result[1];
                    MachineRuntimeDescriptor runtimeDescriptor = (MachineRuntimeDescriptor) result[2];
                    runtimeDescriptor.incrementProgress(event.getProgressTick());
                    if(event.getNewState() == State.Failed || event.getNewState() == State.Completed || event.getNewState() == State.Cancelled) {
                        if(target != null || machine != null) {
                            remove(target, machine);
                        }
                        SoundPlayer.instance().play("machinedone");
                    }
                    if(event.getNewState() == State.Waiting){
                        runtimeDescriptor.resetCurrentProgress();
                    }
                    fireMachineProgress(translate(event, target, machine, runtimeDescriptor));
                }
            }
        };
    }
    
    /**
     * Suspended and Cancelling both become Paused, and any state not listed becomes Running. The
     * event carries the runtime's initial payload, the runner's message, the descriptor's clamped
     * percentage and the timer tick.
     */
    private MachineRuntimeEvent translate(MachineProgressEvent event, DataObject target, MachineDescriptor machine, MachineRuntimeDescriptor runtimeDescriptor) {
        RuntimeState state;
        switch(event.getNewState()) {
            case Busy:
                state = RuntimeState.Running;
                break;
            case Completed:
                state = RuntimeState.Completed;
                break;
            case Failed:
                state = RuntimeState.Failed;
                break;
            case Suspended:
                state = RuntimeState.Paused;
                break;
            case Cancelled:
                state = RuntimeState.Cancelled;
                break;
            case Waiting:
                state = RuntimeState.Waiting;
                break;
            case Cancelling:
                state = RuntimeState.Paused;
                break;
            default:
                state = RuntimeState.Running;
        }
        
        MachineRuntime runtime = (MachineRuntime) event.getSource();
        MachineRuntimeEvent evt = new MachineRuntimeEvent(this, target, machine, runtime.getContext().getInitialPayload(), state);
        evt.setMessage(event.getMessage());
        evt.setPercent(runtimeDescriptor.getCurrentProgressPercent());
        evt.setTick(event.getTimerTick());
        
        return evt;
    }
    
    /**
     * The machine's data is compiled as source text. A CompilationException propagates out of
     * start before any descriptor exists.
     */
    private MachineRuntime create(MachineDescriptor machine, int iterationCount, boolean shutdownWhenComplete, MachineCompilerOptions options) throws CompilationException {
        MachineCompilation m = MachineCompiler.getDefault().compile(getCode(machine), options);
        MachineRuntime runtime = new MachineRuntime(m, iterationCount, shutdownWhenComplete);
        return runtime;
    }
    
    /**
     * Does nothing when no runtime is stored for this document and machine; resume and stop behave
     * the same way.
     */
    @Override
    public void suspend(DataObject target, MachineDescriptor machine) {
        MachineRuntimeDescriptor runtimeDescriptor = getMachine(target, machine);
        if(runtimeDescriptor != null) {
            MachineRunner.getDefault().suspend(runtimeDescriptor.getRuntime());
        }
    }
    
    @Override
    public void resume(DataObject target, MachineDescriptor machine) {
        MachineRuntimeDescriptor runtimeDescriptor = getMachine(target, machine);
        if(runtimeDescriptor != null) {
            MachineRunner.getDefault().resume(runtimeDescriptor.getRuntime());
        }
    }

    @Override
    public void handleEvent(DataObject target, Object eventName, GraphID graphID, Collection<? extends ElneroEntity> entities) {
    }

    @Override
    public void handleEvent(DataObject target, Object eventName) {
    }

    /**
     * If the runtime's terminal event arrives after this remove, findDescriptorAndTarget returns
     * null and listeners get no event for it.
     */
    @Override
    public void stop(DataObject target, MachineDescriptor machine) {
        MachineRuntimeDescriptor runtimeDescriptor = getMachine(target, machine);
        if(runtimeDescriptor != null) {
            MachineRunner.getDefault().stop(runtimeDescriptor.getRuntime());
            remove(target, machine);
        }
    }
    
    @Override
    public void stopAll(DataObject target) {
        Map<MachineDescriptor, MachineRuntimeDescriptor> machines = _machines.get(target);
        if(machines != null) {
            // Copy so that we can remove.
            machines = new HashMap<MachineDescriptor, MachineRuntimeDescriptor>(machines);
            Set<Map.Entry<MachineDescriptor, MachineRuntimeDescriptor>> set = machines.entrySet();
            for (Map.Entry<MachineDescriptor, MachineRuntimeDescriptor> entry : set) {
                MachineRuntime runtime = entry.getValue().getRuntime();
                MachineRunner.getDefault().stop(runtime);
            }
            
            // Dropping the whole document entry also clears descriptors that progress events did
            // not already remove.
            _machines.remove(target);
        }
    }
    
    /**
     * Called when a graph editor closes. The editor's lookup supplies the DataObject, and editors
     * without one are ignored.
     */
    private void stopAll(TopComponent tc){
        if(tc != null){
            DataObject target = tc.getLookup().lookup(DataObject.class);
            if(target != null){
                stopAll(target);
            }
        }
    }
    
    /**
     * The loop ends because each call to stopAll(target) removes that document's key.
     */
    @Override
    public void stopAll() {
        while(!_machines.isEmpty()){
            DataObject target = _machines.keySet().iterator().next();
            stopAll(target);
        }
    }
    
    /**
     * Matches by reference across every document and machine. The array holds the document, the
     * machine and the descriptor in that order, which is how the progress listener reads it; null
     * means the runtime is not registered.
     */
    private Object[] findDescriptorAndTarget(MachineRuntime runtime) {
        Set<Map.Entry<DataObject, Map<MachineDescriptor, MachineRuntimeDescriptor>>> entrySet = _machines.entrySet();
        for (Map.Entry<DataObject, Map<MachineDescriptor, MachineRuntimeDescriptor>> machineEntry : entrySet) {
            Set<Map.Entry<MachineDescriptor, MachineRuntimeDescriptor>> descriptorEntrySet = machineEntry.getValue().entrySet();
            for (Map.Entry<MachineDescriptor, MachineRuntimeDescriptor> descriptorEntry : descriptorEntrySet) {
                if(runtime == descriptorEntry.getValue().getRuntime()) {
                    Object[] result = new Object[3];
                    result[0] = machineEntry.getKey();
                    result[1] = descriptorEntry.getKey();
                    result[2] = descriptorEntry.getValue();
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * An emptied inner map is dropped, so the document key goes away with its last machine.
     */
    private void remove(DataObject target, MachineDescriptor machine) {
        Map<MachineDescriptor, MachineRuntimeDescriptor> machines = _machines.get(target);
        if(machines != null) {
            machines.remove(machine);
            if(machines.isEmpty()) {
                _machines.remove(target);
            }
        }
    }

    /**
     * Adds are not deduplicated, so a listener added twice gets each event twice, and
     * removeMachineListener removes one occurrence.
     */
    @Override
    public synchronized void addMachineListener(MachineRuntimeListener listener) {
        if(_listeners == null) {
            _listeners = new LinkedList<MachineRuntimeListener>();
        }
        
        _listeners.add(listener);
    }

    @Override
    public synchronized void removeMachineListener(MachineRuntimeListener listener) {
        if(_listeners != null) {
            _listeners.remove(listener);
        }
    }

    private MachineRuntimeDescriptor getMachine(DataObject target, MachineDescriptor machine) {
        Map<MachineDescriptor, MachineRuntimeDescriptor> machines = _machines.get(target);
        if(machines != null) {
            return machines.get(machine);
        }
        return null;
    }
    
    private String getCode(MachineDescriptor machine) {
        return (String) machine.getData();
    }
    
    private void fireMachineProgress(MachineRuntimeEvent evt) {
        if(_listeners != null) {
            for (MachineRuntimeListener listener : _listeners) {
                listener.machineProgress(evt);
            }
        }
    }
    
    /**
     * Initialization errors become a MachineValidationException with deduplicated, grouped
     * messages. On success the context's step count becomes the divisor for progress percentages.
     */
    private void validate(DataObject target, MachineRuntimeDescriptor runtimeDescriptor, Payload intialPayload) throws MachineException {
        InitializationContext ctx = runtimeDescriptor.getRuntime().initialize(intialPayload);
        if(ctx.getErrors() != null && ctx.getErrors().length > 0) {
             List<String> errors = removeDuplicatesAndGroupErrors(ctx);
             
             throw new MachineValidationException(errors.toArray(new String[errors.size()]));
        }
        
        runtimeDescriptor.setTotalProgressTicks(ctx.getProgressSteps());
    }

    /**
     * Duplicates are removed through a HashSet, so the original order is not kept within either
     * group. Errors starting with TRANSFORM_PREFIX come first, then a single empty string as a
     * separator only when both groups are non-empty, then the rest. For example, three transform
     * errors with one repeated plus one other error give two transform errors, "", and the other
     * error.
     */
    private List<String> removeDuplicatesAndGroupErrors(InitializationContext ctx) {
        String[] errorsWithDuplicates = ctx.getErrors();
        Set<String> temp = new HashSet<String>(Arrays.asList(errorsWithDuplicates));
        String[] withoutDuplicates = temp.toArray(new String[temp.size()]);
        List<String> transformErrors = new ArrayList<String>();
        List<String> otherErrors = new ArrayList<String>();
        for(String error : withoutDuplicates) {
            if(error.startsWith(MachineMessageHandler.TRANSFORM_PREFIX)) {
                transformErrors.add(error);
            } else {
                otherErrors.add(error);
            }
        }

        if(!transformErrors.isEmpty() && !otherErrors.isEmpty()) {
            transformErrors.add("");
        }
        
        transformErrors.addAll(otherErrors);
        return transformErrors;
    }

    /**
     * Registered once from the constructor. On a "ge_closed" change, the new value is taken as the
     * closed editor's TopComponent.
     */
    private void attachGraphEditorListener() {
        GraphEditorRegistry.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("ge_closed".equals(evt.getPropertyName())) {
                    TopComponent tc = (TopComponent) evt.getNewValue();
                    stopAll(tc);
                }
            }
        });
    }
    
    /**
     * Shown only while the preference is false. The checkbox is read after notify returns, and the
     * preference is only ever written as true, so once it is ticked the dialog stays hidden.
     */
    private void showLimitDialog(int resultsPerTransformLimit) {
        String PREF_DONT_SHOW_LIMIT_WARNING = "dontShowMachineLimitWarning";
        Preferences prefs = NbPreferences.forModule(DefaultMachineManager.class);
        boolean dontShow = prefs.getBoolean(PREF_DONT_SHOW_LIMIT_WARNING, false);
        if(!dontShow) {
            WarnLimitPanel warnPanel = new WarnLimitPanel("Note that results within machines are restricted to " + resultsPerTransformLimit + " entities on the current Elnero Plan.");
            NotifyDescriptor descriptor = new DialogDescriptor(warnPanel, "Results Limited");
            descriptor.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
            descriptor.setOptions(new Object[]{NotifyDescriptor.OK_OPTION});
            DialogDisplayer.getDefault().notify(descriptor);
            dontShow = warnPanel.getDontShowAgain();
            if(dontShow) {
                prefs.putBoolean(PREF_DONT_SHOW_LIMIT_WARNING, dontShow);
            }
        }
    }
    
    /**
     * Holds one runtime with its progress counters: the total comes from validation, and the
     * current count grows with each positive tick.
     */
    private class MachineRuntimeDescriptor {
        private MachineRuntime _runtime;
        private int _totalProgressTicks;
        private int _currentProgress;

        public MachineRuntimeDescriptor(MachineRuntime runtime) {
            _runtime = runtime;
        }

        public MachineRuntime getRuntime() {
            return _runtime;
        }

        public int getTotalProgressTicks() {
            return _totalProgressTicks;
        }

        public void setTotalProgressTicks(int totalProgressTicks) {
            _totalProgressTicks = totalProgressTicks;
        }

        public int getCurrentProgress() {
            return _currentProgress;
        }
        
        /**
         * Zero and negative ticks are ignored, so the count only drops through
         * resetCurrentProgress.
         */
        public void incrementProgress(int ticks) {
            if(ticks > 0) {
                _currentProgress += ticks;
            }
        }
        
        /**
         * Example: 30 ticks of 120 gives 25. With a total of 0, as when start skipped validation,
         * 0/0 is NaN and casts to 0. Any positive count over 0 gives infinity, which casts to
         * Integer.MAX_VALUE and is clamped to 100.
         */
        public int getCurrentProgressPercent() {
            int percent = (int)(((double)getCurrentProgress()/getTotalProgressTicks()) * 100);
            if(percent > 100) {
                percent = 100;
            }
            if(percent < 0) {
                percent = 0;
            }
            return percent;
        }

        public void resetCurrentProgress() {
            _currentProgress = 0;
        }
    }
}
