/*
 * Reports the action's value or "message" property as a progress message on the context, passing
 * null when neither is set, and then completes at once with the payload unchanged.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;

class StatusAction extends AbstractAction {
    public StatusAction() {
        super("status");
    }

    @Override
    public void start(AutomationContext context, Payload input, Action.Callback callback) {
        context.progress(this.getMessage());
        callback.completed(input);
    }

    private String getMessage() {
        return (String) this.getValueOrProperty("message", null);
    }
}
