/*
 * Sends the IDs of the payload's entities to SendToUrlAction for the context's target graph, with
 * a URL taken from the action's value or "url" property, and then completes with the input payload
 * unchanged.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.webtx.action.SendToUrlAction;

import java.util.HashSet;
import java.util.Set;

import org.openide.DialogDisplayer;

public class SendToUrlMachineAction extends AbstractAction {
    public SendToUrlMachineAction() {
        this("sendToURL");
    }

    protected SendToUrlMachineAction(String name) {
        super(name);
    }

    @Override
    public void start(AutomationContext context, Payload input, Action.Callback callback) {
        // A set collapses duplicate entity IDs, so an entity that appears twice in the payload is
        // sent once.
        Set<EntityID> entityIDs = new HashSet<>();
        input.getEntities().forEach((entity) -> {
            entityIDs.add(entity.getID());
        });
        if (!entityIDs.isEmpty()) {
            GraphID graphId = context.getTargetGraphID();
            String url = (String) this.getValueOrProperty("url", "");
            DialogDisplayer dd = DialogDisplayer.getDefault();
            String uiGroup = "Send to URL";
            SendToUrlAction.sendToUrl(graphId, entityIDs, url, dd, uiGroup);
        }

        // Reached on every path, so an empty payload completes without sending anything.
        callback.completed(input);
    }
}
