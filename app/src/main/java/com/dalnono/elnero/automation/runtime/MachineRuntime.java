/*
 * Runs a compiled machine by converting the compilation's node graph into a RuntimeImage of
 * RuntimeElements and feeding the initial payload to the start element. Each element that turns
 * Ready is started by this runtime through the listener registered on every element. Completed
 * elements push their output to their dependants. When the output element has all its inputs,
 * onCompleted either ends the run or, with a positive timer interval and iterations left, moves
 * the machine to Waiting. The runtime keeps its own State, fires a progress event on each change,
 * queues Ready transitions while Suspended and tracks started elements so that stop can cancel
 * them.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.openide.LifecycleManager;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public class MachineRuntime {
    private Compilation _machine;
    /**
     * Built on the first start and reused by later starts; the start method creates
     * _changeListener before building it, because convert registers that listener on each element
     * it creates.
     */
    private RuntimeImage _image;
    private AutomatonListener _changeListener;
    private AutomationContext _context;
    /**
     * Machine-level state, kept separately from each element's own state in StateSupport.
     */
    private State _state = State.Ready;
    private Payload _output;
    /**
     * Taken from the compilation; a value above zero makes onCompleted treat a finished pass as
     * one timed iteration.
     */
    private int _timerInterval = -1;
    /**
     * Incremented by onCompleted after each pass and compared there with _iterationCount.
     */
    private int _iterationNum = 0;
    private int _iterationCount;
    private boolean _shutdownWhenComplete = false;
    private LinkedList<MachineProgressListener> _listeners;
    /**
     * Ready transitions deferred while Suspended, replayed first-in first-out by resume and
     * discarded by start.
     */
    private LinkedList<AutomatonTask> _suspendQueue;
    /**
     * Elements that were started and have not yet reported Completed; stop cancels whatever is
     * still listed here.
     */
    private LinkedList<Automaton> _executingQueue;
    /**
     * State that resume restores, captured by suspend.
     */
    private State _resumeState = State.Busy;
    private final String _name;

    public MachineRuntime(MachineCompilation machine, int iterationCount, boolean shutdownWhenComplete) {
        _machine = machine.getMain();
        _timerInterval = machine.getTimerInterval();
        _iterationCount = iterationCount;
        _shutdownWhenComplete = shutdownWhenComplete;
        _name = machine.getName();
    }

    public int getTimerInterval() {
        return _timerInterval;
    }

    public int getIterationCount() {
        return _iterationCount;
    }

    public void start(final AutomationContext ctx, Payload payload) throws MachineRuntimeException {
        // Only a Busy machine is rejected here; a Waiting, Suspended or finished machine can be
        // started again.
        if(isBusy()){
            throw new MachineRuntimeException("Machine already running");
        }

        try {
            _context = ctx;
            // Dropping both queues means a new run neither replays suspended transitions from an
            // earlier run nor cancels that run's elements.
            _suspendQueue = null;
            _executingQueue = null;
            if (_image == null) {
                _changeListener = new AutomatonListener() {
                    public void stateChanged(Automaton sender, State oldState, State newState) {
                        MachineRuntime.this.automatonStateChange(sender, oldState, newState);
                    }
                };
                _image = optimize(_machine);
            }
            // The start element has a single input slot, so injecting the payload makes it Ready
            // at once and automatonStateChange starts it within this call, by which time the
            // machine already reports Busy.
            setState(State.Busy);
            start(_image, payload);
        } catch(MachineRuntimeException e){
            setState(State.Failed);
            throw e;
        } catch (Exception e) {
            setState(State.Failed);
            throw new MachineRuntimeException(e.toString());
        }
    }

    /**
     * The finally block ensures listeners see Cancelled even if cancel throws. Because isDone
     * counts Cancelled, element transitions that arrive afterwards are ignored.
     */
    public void stop() {
        setState(State.Cancelling);
        try {
            cancel();
        } finally {
            setState(State.Cancelled);
        }
    }

    /**
     * Only Waiting is remembered as such; any other current state, including Ready or a finished
     * state, resumes as Busy.
     */
    public void suspend() {
        _resumeState = isWaiting() ? State.Waiting : State.Busy;
        setState(State.Suspended);
    }

    /**
     * Ready transitions queued while suspended are replayed in arrival order; with nothing queued
     * the run simply returns to Busy, or to Waiting when it was suspended between timer runs.
     */
    public void resume() {
        // The state is restored before the replay, so automatonStateChange no longer sees
        // Suspended and starts each queued element instead of queuing it again.
        setState(_resumeState);
        if (_suspendQueue != null) {
            while (!_suspendQueue.isEmpty()) {
                AutomatonTask task = _suspendQueue.pop();
                automatonStateChange(task.getAutomaton(), task.getOldState(), task.getNewState());
            }
        }
    }

    public AutomationContext getContext() {
        return _context;
    }

    /**
     * Fires a progress event only on an actual change, but logs the failure message on every call
     * while Failed, including a repeated setState(Failed).
     */
    private void setState(State newState) {
        if(_state != newState) {
            State oldState = _state;
            _state = newState;
            fireProgressEvent(new MachineProgressEvent(this, oldState, newState));
        }
        if (_state == State.Failed) {
            error("Machine failed!");
        }
    }

    private State getState() {
        return _state;
    }

    public boolean isWaiting() {
        return getState() == State.Waiting;
    }

    public boolean isBusy() {
        return getState() == State.Busy;
    }

    public boolean isCompleted() {
        return getState() == State.Completed;
    }

    /**
     * Unlike StateSupport.isDone, Cancelled also counts as done here, which makes
     * automatonStateChange ignore element transitions after a stop.
     */
    public boolean isDone() {
        return isFailed() || isCompleted() || isCancelled();
    }

    public boolean isFailed() {
        return getState() == State.Failed;
    }

    public boolean isCancelled() {
        return getState() == State.Cancelled;
    }

    public boolean isSuspended() {
        return getState() == State.Suspended;
    }

    /**
     * Builds a fresh image on every call instead of reusing _image. It asks each block element to
     * initialize with the payload and combines the non-null contexts into one compound context.
     */
    public InitializationContext initialize(Payload initialPayload) {
        Collection<InitializationContext> contexts = new ArrayList<InitializationContext>();
        for (Automaton element : optimize(_machine).getBlocks()) {
            InitializationContext ctx = element.initialize(initialPayload);
            if(ctx != null) {
                contexts.add(ctx);
            }
        }
        return InitializationContext.compound(contexts);
    }

    /**
     * Feeding the start element, which expects one input, makes it Ready and sets off the whole
     * run through the element listeners.
     */
    private void start(RuntimeImage image, Payload payload) throws MachineRuntimeException {
        image.getStart().input(payload);
    }

    /**
     * One map keyed by compilation node is shared by all three conversions. Each node therefore
     * becomes exactly one element even when it is reached from several parents, and an element
     * with several parents collects all of its inputs in one place.
     */
    private RuntimeImage optimize(Compilation compilation) {
        HashMap<Compilation.Node, RuntimeElement> map = new HashMap<Compilation.Node, RuntimeElement>();
        return new RuntimeImage(
                convert(compilation.getInput(), map),
                convert(compilation.getChildren(), map),
                convert(compilation.getOutput(), map));
    }

    private Collection<RuntimeElement> convert(Collection<Compilation.Node> dependants, Map<Compilation.Node, RuntimeElement> map) {
        ArrayList<RuntimeElement> elements = new ArrayList<RuntimeElement>();
        for (Compilation.Node node : dependants) {
            elements.add(convert(node, map));
        }
        elements.trimToSize();
        return elements;
    }

    /**
     * Classifies a node the first time it is reached. A node with no children becomes an
     * OutputElement, one with children but no parents becomes an InputElement, and any other node
     * becomes a RuntimeElement needing one input per parent. Children are converted first,
     * recursively, so each element's dependants exist when it is built. For example, a node with
     * two parents gets inputCount 2 and turns Ready only after both parents have routed output to
     * it.
     */
    private RuntimeElement convert(Compilation.Node node, Map<Compilation.Node, RuntimeElement> map) {
        RuntimeElement element = map.get(node);
        if (element == null) {
            if (node.getChildren().isEmpty()) {
                debug("Creating output with %d parents", node.getParentCount());
                element = new OutputElement(node.getParentCount());
            } else {
                if (node.getParentCount() == 0) {
                    debug("Creating input");
                    element = new InputElement(node.getAction(), convert(node.getChildren(), map));
                } else {
                    debug("Creating action '%s' with %d parents", getActionName(node.getAction()), node.getParentCount());
                    element = new RuntimeElement(node.getParentCount(), node.getAction(), convert(node.getChildren(), map));
                }
            }
            // Every element created here reports its transitions to this runtime's listener, which
            // drives starting, completion and failure.
            element.addAutomatonListener(_changeListener);
            map.put(node, element);
        }

        return element;
    }

    private String getActionName(Action action) {
        if(action == null) {
            return null;
        }
        else {
            return action.toString();
        }
    }
    
    /**
     * Called by the output element once every parent has delivered. With a positive timer interval
     * and an iteration count of 3, passes 1 and 2 move the machine to Waiting and pass 3 reaches
     * Completed. Without a timer, the first pass completes the run. Only the final pass stores its
     * payload in _output.
     */
    private void onCompleted(Payload payload) {
        _iterationNum++;
        if (getTimerInterval() > 0) {
            MachineMessageHandler.getDefault().info(getContext().getTarget(), "Iteration %d completed", _iterationNum);
        } else {
            MachineMessageHandler.getDefault().info(getContext().getTarget(), "Machine completed with %d entities", payload.size());
            MachineMessageHandler.getDefault().debug(getContext().getTarget(), "Machine completed payload %s", payloadToString(payload, getContext()));
        }

        if (getTimerInterval() > 0 && _iterationNum < getIterationCount()) {
            setState(State.Waiting);
        } else {
            _output = payload;
            setState(State.Completed);
            // The target's modified flag is cleared before the platform lifecycle manager is asked
            // to exit the application.
            if (_shutdownWhenComplete) {
                System.out.println("Shutdown initiated by machine");
                if(_context != null) {
                    DataObject target = _context.getTarget();
                    if(target != null) {
                        target.setModified(false);
                    }
                }
                LifecycleManager.getDefault().exit();
            }
        }
    }

    /**
     * Joins display strings with ", " and strips the trailing separator. It still returns EMPTY
     * when the joined text is no longer than the separator, for example for a single entity whose
     * display string is empty.
     */
    private String payloadToString(Payload payload, AutomationContext ctx) {
        if (payload.isEmpty()) {
            return "EMPTY";
        }
        EntityRegistry registry = ctx.getEntityRegistry();
        StringBuilder buffer = new StringBuilder();
        for (ElneroEntity e : payload.getEntities()) {
            buffer.append(InheritanceHelper.getDisplayString(registry, e));
            buffer.append(", ");
        }
        if(buffer.length() > 2) {
            return buffer.substring(0, buffer.length() - 2);
        } else {
            return "EMPTY";
        }
    }

    public Payload getOutput() {
        return _output;
    }

    public String getName() {
        return _name;
    }

    /**
     * Messages are dropped while no context is set, as when initialize converts the graph before
     * any start; info and error behave the same way.
     */
    private void debug(String s, Object... args) {
        if (getContext() != null)
            MachineMessageHandler.getDefault().debug(getContext().getTarget(), s, args);
    }

    private void info(String s, Object... args) {
        if (getContext() != null)
            MachineMessageHandler.getDefault().info(getContext().getTarget(), s, args);
    }

    private void error(String s, Object... args) {
        if (getContext() != null)
            MachineMessageHandler.getDefault().error(getContext().getTarget(), s, args);
    }

    /**
     * Listeners are called in registration order, and adding the same listener twice makes it
     * receive each event twice.
     */
    void addMachineProgressListener(MachineProgressListener listener) {
        if(_listeners == null) {
            _listeners = new LinkedList<MachineProgressListener>();
        }
        _listeners.add(listener);
    }
    
    void removeMachineProgressListener(MachineProgressListener listener) {
        if(_listeners != null) {
            _listeners.remove(listener);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread, inside whatever state change triggered
     * the event.
     */
    private void fireProgressEvent(MachineProgressEvent evt) {
        if(_listeners != null) {
            for (MachineProgressListener l : _listeners) {
                l.machineProgress(evt);
            }
        }
    }

    /**
     * Emits an event without touching _state, so both state fields read Busy whatever the
     * machine's actual state is.
     */
    void reportProgress(String message, int percent) {
        fireProgressEvent(new MachineProgressEvent(this, message, percent));
    }

    /**
     * Likewise emits a timer tick with both state fields set to Waiting and leaves _state
     * unchanged.
     */
    void timerIdle(int tick) {
        fireProgressEvent(new MachineProgressEvent(this, tick));
    }

    private void suspendToQueue(Automaton sender, State oldState, State newState) {
        if (_suspendQueue== null) {
            _suspendQueue = new LinkedList<AutomatonTask>();
        }
        _suspendQueue.add(new AutomatonTask(sender, oldState, newState));
    }

    /**
     * Central handler for every element transition. Ready either queues the element while
     * Suspended or starts it, Failed fails the whole machine, and Completed only removes the
     * element from the executing queue, because the element routes its own output. Other states
     * are ignored, and nothing is acted on once the machine is done.
     */
    private void automatonStateChange(Automaton sender, State oldState, State newState) {
        if (newState == State.Ready) {
            if (isSuspended()) {
                suspendToQueue(sender, oldState, newState);
            } else if(!isDone()) {
                startAutomaton(sender);
            }
        } else if(newState == State.Failed) {
            if(!isDone()) {
                setState(State.Failed);
            }
        } else if(newState == State.Completed) {
            if(!isDone()) {
                automatonCompleted(sender);
            }
        }
    }

    /**
     * The element is listed before it is started, so a stop issued while its action runs can reach
     * it. Its Completed transition is always posted through SwingUtilities.invokeLater, so
     * completion is handled after the element has been listed. If start throws, the element is
     * removed and the machine fails, and the "started" debug line is logged in either case.
     */
    private void startAutomaton(Automaton automaton) {
        try {
            if(_executingQueue == null) {
                _executingQueue = new LinkedList<Automaton>();
            }
            _executingQueue.add(automaton);
            automaton.start(_context);
        } catch (MachineRuntimeException ex) {
            _executingQueue.remove(automaton);
            setState(State.Failed);
            Exceptions.printStackTrace(ex);
        }
        progress(automaton, "started");
    }

    private void automatonCompleted(Automaton automaton) {
        if(_executingQueue != null) {
            _executingQueue.remove(automaton);
        }
        progress(automaton, "completed");
    }

    /**
     * Popping each element means it is cancelled at most once. Failures are logged and not
     * propagated, so the remaining elements are still cancelled.
     */
    private void cancel() {
        // MachineState must already be in the cancelling state
        if(_executingQueue != null){
            while(!_executingQueue.isEmpty()){
                try {
                    Automaton automaton = _executingQueue.pop();
                    if(automaton.getAction() != null) {
                        info("Cancelling %s", automaton.getAction());
                    }
                    automaton.cancel();
                } catch (Exception e) {
                    MachineMessageHandler.getDefault().error(getContext().getTarget(), e);
                }
            }
        }
    }

    private void progress(Automaton automaton, String message) {
        debug("%s: %s", automaton, message);
    }

    /**
     * Shared empty set given to output elements, so their route step delivers to nothing.
     */
    private static Collection<RuntimeElement> noDependants() {
        return Collections.emptySet();
    }

   
    /**
     * Snapshot of one deferred transition, replayed by resume through automatonStateChange.
     */
    private class AutomatonTask {
        private Automaton _automaton;
        private State _oldState;
        private State _newState;

        public AutomatonTask(Automaton automaton, State oldState, State newState) {
            _automaton = automaton;
            _oldState = oldState;
            _newState = newState;
        }

        public Automaton getAutomaton() {
            return _automaton;
        }

        public State getOldState() {
            return _oldState;
        }

        public State getNewState() {
            return _newState;
        }
    }

    /**
     * Terminal element that does not fire a state change when its last input arrives. Instead it
     * merges all its inputs, hands them to onCompleted and clears them, so it can collect again on
     * the next timer iteration. It stays Idle, because the override never calls the superclass
     * setState.
     */
    private class OutputElement extends RuntimeElement {

        public OutputElement(int inputCount) {
            super(inputCount, null, noDependants());
        }

        @Override
        public String getActionName() {
            return "OUTPUT";
        }

        @Override
        public synchronized void input(Payload payload) throws MachineRuntimeException {
            super.input(payload);
        }

        @Override
        protected synchronized void setState(State newState) {
            if(newState == State.Ready) {
                Payload payload = Payloads.fromPayloads(getInputs());
                MachineRuntime.this.onCompleted(payload);
                clearInput();
            }
        }
    }

    /**
     * Start element with exactly one input slot, filled by the payload passed to start.
     */
    private class InputElement extends RuntimeElement {

        public InputElement(Action action, Collection<RuntimeElement> dependants) {
            super(1, action, dependants);
        }

        @Override
        public String getActionName() {
            return "INPUT";
        }
    }
}
