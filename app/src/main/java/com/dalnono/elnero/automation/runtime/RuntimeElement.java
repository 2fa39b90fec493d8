/*
 * Executes one node of a running machine by collecting a fixed number of input payloads and
 * becoming Ready when the last one arrives. When started, it merges its inputs and runs its
 * Action, or passes the merged payload straight on when it has none. On the action's callback it
 * clears its inputs and schedules completion on the Swing event thread, where it moves to
 * Completed and pushes the output into every dependant's input. That push can make those
 * dependants Ready in turn. State changes reach listeners through StateSupport, and the runtime's
 * listener decides when each element starts.
 */
package com.dalnono.elnero.automation.runtime;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineMessageHandler;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.runner.GlobalInputProvider;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.openide.loaders.DataObject;

/**
 * An optimized link to details required to run an action in an automation.
 *
 */
class RuntimeElement extends StateSupport {
    private int _inputCount;
    private Action _action;
    private Collection<Payload> _inputs;
    private Collection<RuntimeElement> _dependants;
    /**
     * Key of the global input value that start reads under the restricted license modes.
     */
    private static final PropertyDescriptor SLIDER = new PropertyDescriptor(Integer.class, "elnero.global.slider");

    public RuntimeElement(int inputCount, Action action, Collection<RuntimeElement> dependants) {
        _dependants = dependants;
        _inputCount = inputCount;
        _action = action;
    }

    /**
     * Inputs beyond _inputCount are rejected with an exception, not queued. For example, with
     * _inputCount 2 the second call fires Ready and a third call throws.
     */
    public synchronized void input(Payload payload) throws MachineRuntimeException {
        if(_inputs == null) {
            _inputs = createInputCollection();
        }
        if (_inputCount > _inputs.size()) {
            _inputs.add(payload);
            if(_inputCount == _inputs.size()) {
                setState(State.Ready);
            }
            return;
        } else {
            throw new MachineRuntimeException(String.format("More inputs have been added than the %d supported for action '%s'.", _inputCount, _action));
        }
    }

    protected Collection<Payload> getInputs() {
        return _inputs;
    }

    /**
     * Requires Ready, and the immediate move to Busy means each Ready transition permits only one
     * start with the same set of inputs.
     */
    public synchronized void start(final AutomationContext context) throws MachineRuntimeException {
        if (!isReady()) {
            throw new MachineRuntimeException("Call to run() without being ready.");
        }
        if (isCompleted()) {
            throw new MachineRuntimeException("Call to run() when already completed.");
        }

        setState(State.Busy);
        Payload input;
        // Under the two license modes tested here, the merged input is passed through Payloads.max
        // together with the integer global slider value. Otherwise the merged inputs are used as
        // they are.
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        if(licenseMode.isFree() || licenseMode.isElneroIdMode()) {
            Payload temp = Payloads.fromPayloads(_inputs);
            input = Payloads.max(temp, (Integer) GlobalInputProvider.getDefault().getInputs().getValue(SLIDER));
        }
        else {
             input = Payloads.fromPayloads(_inputs);
        }
        input.sync();
        // Without an action, the element passes its merged input on unchanged as its output.
        if(_action != null) {
            _action.start(context, input, new Action.Callback() {
                public void completed(Payload output) {
                    RuntimeElement.this.actionCompleted(context, output);
                }

                public void failed(String message, Exception e) {
                    RuntimeElement.this.actionFailed(context, message, e);
                }
            });
        } else {
            actionCompleted(context, input);
        }
    }

    /**
     * Emptying the collection lets the element accept a full new set of inputs, as happens when a
     * timed machine runs again.
     */
    protected synchronized void clearInput() {
        if(_inputs != null) {
            _inputs.clear();
        }
    }

    /**
     * Only forwards the cancel to the action; the element's own state is left unchanged.
     */
    public void cancel() {
        if(_action != null) {
            _action.cancel();
        }
    }

    public InitializationContext initialize(Payload initialPayload) {
        if(_action != null) {
            return _action.initialize(initialPayload);
        }
        else {
            return InitializationContext.getEmpty();
        }
    }
    
    /**
     * Inputs are cleared on the callback's thread, while the Completed transition and routing run
     * later on the Swing event thread. If a dependant rejects an extra input, the error is
     * reported there and this already Completed element becomes Failed.
     */
    private void actionCompleted(AutomationContext ctx, final Payload output) {
        clearInput();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    RuntimeElement.this.setState(State.Completed);
                    RuntimeElement.this.route(output);
                } catch (MachineRuntimeException ex) {
                    RuntimeElement.this.handleError(ctx.getTarget(), null, ex);
                }
            }
        });
    }

    /**
     * The failure is also reported on the event thread, and moving to Failed makes the runtime
     * fail the machine unless the machine is already done.
     */
    private void actionFailed(AutomationContext ctx, final String message, final Exception e) {
        clearInput();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                RuntimeElement.this.handleError(ctx.getTarget(), message, e);
            }
        });
    }

    private void handleError(DataObject target, String message, Exception e) {        
        MachineMessageHandler.getDefault().error(target, buildErrorMessage(message, e));
        this.setState(State.Failed);
    }

    /**
     * Builds "name failed: message: exception message", adding each separator only when a later
     * part exists. For example, with an action, a message and no exception, the result is the
     * action name, " failed: " and then the message.
     */
    private String buildErrorMessage(String message, Exception e) {
        StringBuilder buffer = new StringBuilder();
        if(_action != null) {
            buffer.append(_action.getName());
            buffer.append(" failed");
            if(message != null || e != null) {
                buffer.append(": ");
            }
        }
        if (message != null) {
            buffer.append(message);
            if (e != null) {
                buffer.append(": ");
            }
        }
        if (e != null) {
            buffer.append(e.getMessage());
        }
        return buffer.toString();
    }

    private Collection<Payload> createInputCollection() {
        return new LinkedList<Payload>();
    }

    /**
     * Delivers the same output object to each dependant in iteration order; an exception from one
     * dependant stops delivery to the rest.
     */
    private void route(Payload output) throws MachineRuntimeException {
        if(_dependants != null) {
            for (Iterator<RuntimeElement> it = _dependants.iterator(); it.hasNext();) {
                RuntimeElement dep = it.next();
                dep.input(output);
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s [%s]", getActionName(), dependantsToString());
    }

    protected String getActionName() {
        if(_action == null) {
            return null;
        } else {
            return _action.getName();
        }
    }

    /**
     * Comma-joined action names of the dependants, with the trailing comma removed.
     */
    private String dependantsToString() {
        StringBuilder buffer = new StringBuilder();
        if(_dependants != null) {
            for (RuntimeElement e : _dependants) {
                buffer.append(String.format("%s,", e.getActionName()));
            }
        }
        if(buffer.length() > 0) {
            return buffer.substring(0, buffer.length()-1);
        }
        else {
            return "";
        }
    }

    public Action getAction() {
        return _action;
    }

  
}
