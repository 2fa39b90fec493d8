/*
 * Base for automation actions that stores a fixed simple name and supplies defaults a subclass can
 * override: input accepted unchanged, a no-op cancel and an empty initialization context.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineInputs;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.PropertySupport;

public abstract class AbstractAction extends PropertySupport implements Action {
    private final String _name;

    public AbstractAction(String name) {
        _name = name;
    }

    @Override
    public String getSimpleName() {
        return _name;
    }

    /**
     * Builds the display name from the simple name and the current value, e.g. name "bookmark"
     * with value 3 gives "bookmark(3)", and a null value gives "bookmark()".
     */
    @Override
    public String getName() {
        Object value = getValue();
        String valueString = "";
        if (value != null) {
            valueString = value.toString();
        }
        return String.format("%s(%s)", getSimpleName(), valueString);
    }

    @Override
    public MachineInput getInputDescriptor() {
        return MachineInputs.passThrough();
    }

    @Override
    public void cancel() {
    }

    @Override
    public InitializationContext initialize(Payload initialPayload) {
        return InitializationContext.getEmpty();
    }

    @Override
    public String toString() {
        return getName();
    }
}
