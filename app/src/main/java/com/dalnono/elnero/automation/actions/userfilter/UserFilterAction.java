/*
 * An automation step that pauses a run so the user can choose which entities from the incoming
 * payload go on. start reads display options from properties, builds a UserFilterDescriptor, and
 * passes it to UserFilterManager together with a callback. When the user resumes, the unselected
 * entities are deleted from the target graph and the selected ones become the step's output
 * payload. The handle returned by show is kept so that cancel can close the open filter, and it is
 * cleared on resume.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineInputs;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.PropertySupport;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class UserFilterAction extends PropertySupport implements Action {
    /**
     * Handle for the open filter as returned by UserFilterManager.show; null before show is called
     * and after the user resumes.
     */
    private Object _handle;

    @Override
    public void start(final AutomationContext ctx, final Payload payload, final Action.Callback cb) {
        // An empty payload completes at once with an empty payload, so no dialog is shown and
        // nothing is deleted.
        if (payload.isEmpty()) {
            cb.completed(Payloads.getEmpty());
        } else {
            // The title goes through getValueOrProperty, the same lookup getName uses, so the
            // logged name and the dialog title come from the same source.
            final String title = (String) getValueOrProperty("title", "User Filter");
            final String description = (String) getProperty("description", "Please select the entities to continue with from the list below");
            final String heading = (String) getProperty("heading", "The following results were returned");
            final String proceedButtonText = (String) getProperty("proceedButtonText", "Proceed >");
            // This has no default; a null path makes getIcon fall back to the bundled robot icon.
            final String iconPath = (String) getProperty("icon");
            final String removePromptText = (String) getProperty("removePromptText", "Remove unselected entities from graph");
            final Boolean removePromptChecked = (Boolean) getProperty("removePromptChecked", true);
            final Boolean selectEntities = (Boolean) getProperty("selectEntities", true);
            final Boolean showIncomingLinks = (Boolean) getProperty("showIncomingLinks", false);
            final Boolean showOutgoingLinks = (Boolean) getProperty("showOutgoingLinks", false);
            final Boolean showGeneratedBy = (Boolean) getProperty("showGeneratedBy", false);

            final UserFilterDescriptor descriptor = new UserFilterDescriptor(ctx, payload, title, heading);
            descriptor.setDescription(description);
            descriptor.setButtonText(proceedButtonText);
            descriptor.setIcon(getIcon(ctx.getTargetGraphID(), iconPath));
            descriptor.setRemovePromptChecked(removePromptChecked);
            descriptor.setRemovePromptText(removePromptText);
            descriptor.setDefaultSelectionState(selectEntities);
            descriptor.setShowIncomingLinks(showIncomingLinks);
            descriptor.setShowOutgoingLinks(showOutgoingLinks);
            descriptor.setShowGeneratedBy(showGeneratedBy);

            ctx.getLogger().info(toString());
            SoundPlayer.instance().play("userfilter");
            
            // The step completes only inside onResume through cb.completed, not when start
            // returns.
            _handle = UserFilterManager.getDefault().show(descriptor, new UserFilterManager.UserFilterCallback() {
                @Override
                public void onResume(Collection<ElneroEntity> selected, Collection<ElneroEntity> unselected) {
                    // Deletion runs before completion, so later steps see a graph without the
                    // unselected entities.
                    deleteEntities(ctx, unselected);
                    _handle = null;
                    
                    // This reports the single progress unit declared by initialize.
                    ctx.progress(1);
                    cb.completed(Payloads.fromEntities(selected));
                }
            });
        }
    }

    @Override
    public void cancel() {
        // With no open filter, cancel does nothing.
        if (_handle != null) {
            UserFilterManager.getDefault().close(_handle);
        }
    }

    private static void deleteEntities(AutomationContext context, Collection<ElneroEntity> entities) {
        // An empty collection skips the delete call entirely.
        if (!entities.isEmpty()) {
            GraphID graph = context.getTargetGraphID();
            // The label keeps a %s placeholder and is passed to SimilarStrings together with the
            // words "Delete" and "Add".
            String label = "%s " + GraphTransactionHelper.getDescriptionForEntities(graph, entities, true);
            GraphTransactionHelper.doDeleteEntities(new SimilarStrings(label, "Delete", "Add"), graph, GraphStoreHelper.getIds(entities));
        }
    }

    @Override
    public String getSimpleName() {
        return "userFilter";
    }

    @Override
    public String getName() {
        // A title of "Pick" gives "userFilter(Pick)". With no title lookup result, the fallback ""
        // gives "userFilter()".
        return String.format("%s(%s)", getSimpleName(), getValueOrProperty("title", ""));
    }
    
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public MachineInput getInputDescriptor() {
        return MachineInputs.passThrough();
    }

    /**
     * Tries the configured path through ImageFactory at 32 by 32 pixels. If no path is given, or
     * that lookup returns null, it loads the bundled RobotFilter32 image instead.
     */
    private Icon getIcon(GraphID graph, String iconPath) {
        ImageIcon icon = null;
        if(iconPath != null) {
            icon = ImageFactory.getDefault().getImageIcon(graph, iconPath, 32, 32);
        }

        if(icon == null) {
            icon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/RobotFilter32.png"));
        }

        return icon;
    }

    @Override
    public InitializationContext initialize(Payload payload) {
        // Declares one progress unit, which matches the ctx.progress(1) call in onResume.
        return InitializationContext.progress(1);
    }
}
