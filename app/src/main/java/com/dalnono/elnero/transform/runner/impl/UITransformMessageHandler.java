/*
 * Shows transform messages in the UI. Each message is optionally logged to the target graph's log
 * and then written to the transform message window, either plainly or with links to input
 * entities. display(TransformRunContext, ...) takes the plain path when the run had no input
 * entities and otherwise the entity path, narrowing to one entity when the message names one.
 * popupErrors builds a modal error dialog, naming the hub item and its provider's contact details
 * when known. The dialog offers "Dismiss All", which silences further popups for one second.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphLogger;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedProvider;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.TransformMessageWindow;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformsRunContext;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformMessageHandler;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.StringUtilities;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class UITransformMessageHandler extends DefaultTransformMessageHandler {

    /**
     * System.nanoTime() stamp of the last "Dismiss All" click, read only by popupErrors.
     */
    private long dismissTime = 0;

    protected void display(TransformRunContext ctx, TransformMessage message, ElneroEntity inputEntity) {
        Args.notNull(ctx, "ctx");
        Args.notNull(message, "message");

        TransformsRunContext transformsContext = ctx.getTransformsContext();
        // With no input entities there is nothing to link to, so the entity argument is ignored
        // here.
        if (ctx.getInputEntities().isEmpty()) {
            display(transformsContext, message);
        } else {
            // Example: for a run over entities A, B and C whose message came from B, only B is
            // passed; a null entity passes all three.
            Map<EntityID, ElneroEntity> inputEntities = inputEntity == null
                    ? ctx.getInputEntities()
                    : Collections.singletonMap(inputEntity.getID(), inputEntity);
            displayWithEntities(transformsContext, message, inputEntities);
        }
    }

    protected void display(TransformsRunContext ctx, TransformMessage message) {
        TransformMessageWindow window = TransformMessageWindow.getDefault();
        // Both display paths log first and then write to the window.
        displayLog(ctx, message);
        window.write(message);
    }
    
    protected void displayWithEntities(TransformsRunContext ctx, TransformMessage message, Map<EntityID, ElneroEntity> inputEntities) {
        TransformMessageWindow window = TransformMessageWindow.getDefault();
        displayLog(ctx, message);
        window.writeWithEntities(message, ctx.getTargetGraphID(), inputEntities);
    }

    private void displayLog(TransformsRunContext ctx, TransformMessage message) {
        // Only messages flagged mustLog reach the graph log, under the run's target graph ID.
        if (message.mustLog()) {
            GraphID graphID = ctx.getTargetGraphID();
            GraphLogger.getDefault().log(graphID, message.getText());
        }
    }

    protected void popupErrors(TransformDefinition transform, List<TransformMessage> messages) {
        // Example: after a Dismiss All click, a popup requested 0.5 s later returns without
        // showing anything, while one requested 1.5 s later shows normally; each new click
        // restarts the one-second window.
        if (System.nanoTime() - this.dismissTime < Duration.ofSeconds(1).toNanos()) {
            return;
        }
        HubSeedDescriptor hubSeed = null;
        // When the transform has several hub seeds, only the first one is named.
        List<HubSeedDescriptor> hubSeeds = HubSeedRegistry.getDefault().getHubSeeds(transform);
        if (!hubSeeds.isEmpty()) {
            hubSeed = hubSeeds.get(0);
        }
        StringBuilder errors = new StringBuilder();
        errors.append("The following error(s) occurred with the transform '");
        errors.append(transform.getDisplayName()).append("'");
        
        // If any message text mentions an IOException connection problem, the hub item and
        // provider contact are left out and the heading just ends with a full stop.
        boolean ioException = containsIOExceptionMessage(messages);
        if (hubSeed != null && !ioException) {
            errors.append(" for the hub item ").append(hubSeed.getDisplayName()).append(".\n\n");
            HubSeedProvider provider = hubSeed.getProvider();
            if (provider != null) {
                String providerName = provider.getName();
                String providerEmail = provider.getEmail();
                // The contact sentence is added when either a name or an email is present; each
                // part is appended only if it is non-empty.
                if (!StringUtilities.isNullOrEmpty(providerName) || !StringUtilities.isNullOrEmpty(providerEmail)) {
                    errors.append("Please contact the transforms developer");
                    if (!StringUtilities.isNullOrEmpty(providerName)) {
                        errors.append(" ").append(providerName);
                    }
                    if (!StringUtilities.isNullOrEmpty(providerEmail)) {
                        errors.append(" at ").append(providerEmail);
                    }
                    errors.append(" to report the issue.\n\n");
                }
            }
        } else {
            errors.append(".\n\n");
        }
        errors.append("Error(s):\n");
        // Only Error-severity messages are listed, so warnings or info in the same list do not
        // appear in the dialog.
        for (TransformMessage message : messages) {
            if (message.getSeverity() == TransformMessage.Severity.Error) {
                errors.append("   - ").append(message.getText()).append("\n");
            }
        }
        String message = errors.toString();
        NotifyDescriptor nd = new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE);
        String dismissOption = "Dismiss All";
        nd.setOptions(new String[]{"OK", dismissOption});
        // Blocks until the user picks an option and returns the chosen option string, which is
        // compared to the dismiss label.
        Object result = DialogDisplayer.getDefault().notify(nd);
        if (dismissOption.equals(result)) {
            this.dismissTime = System.nanoTime();
        }
    }

    private boolean containsIOExceptionMessage(List<TransformMessage> messages) {
        // Stops at the first matching message; null texts are skipped.
        boolean unknownHost = false;
        for (TransformMessage message : messages) {
            String text = message.getText();
            if (text != null && text.contains("IOException connection problem")) {
                unknownHost = true;
                break;
            }
        }
        return unknownHost;
    }

}
