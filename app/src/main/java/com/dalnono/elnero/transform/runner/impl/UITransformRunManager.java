/*
 * Extends the default run manager with UI feedback. It plays a start sound when a batch is large
 * enough, a matching done sound at the end, and raises a "Transforms complete" notification that
 * offers to update the graph view. onTransformsStarted sets _playDoneSound and onTransformsDone
 * consumes it. Both cancel methods clear it, so a cancelled run ends without the done sound.
 * getEntityIDs filters candidate entities through a transform's input constraint.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.RegistryInheritedTypesProvider;
import com.dalnono.elnero.transform.runner.api.TransformsHandle;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformRunManager;
import com.dalnono.elnero.ui.graph.actions.UpdateViewAction;

import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.progress.aggregate.ProgressMonitor;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.Cancellable;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;

public class UITransformRunManager extends DefaultTransformRunManager implements Cancellable, ProgressMonitor {
    /**
     * Threshold for the product of transform count and entity count.
     */
    private static final int COUNT_4_SOUND = 5;
    /**
     * Set only by a large enough start and cleared on done or cancel, so a done sound only follows
     * a start sound.
     */
    private boolean _playDoneSound = false;

    public Map<EntityID, ElneroEntity> getEntityIDs(GraphID graphID, Map<EntityID, ElneroEntity> entities, TransformDescriptor transform, EntityRegistry registry) {
        // Entity types are resolved through the registry for the given entity keys; the constraint
        // returns the subset of entities it accepts.
        InheritedTypesProvider typeProvider = new RegistryInheritedTypesProvider(graphID, registry, entities.keySet());
        return transform.getInputConstraint().getSatisfiedBy(graphID, entities, typeProvider);
    }

    @Override
    public void cancel(TransformsHandle groupHandle) {
        _playDoneSound = false;
        super.cancel(groupHandle);
    }

    @Override
    public boolean cancel() {
        _playDoneSound = false;
        return super.cancel();
    }

    // License check
    private final long _lastLicenseCheck = 0;
    private static final int MinutesBetweenChecks = 30;
    private static final int MillisBetweenChecks = MinutesBetweenChecks * 60 * 1000;

    @Override
    protected void onTransformsStarted(Map<TransformDefinition, TransformServerInfo> transforms, GraphID graphID, Set<EntityID> entityIDs) {
        super.onTransformsStarted(transforms, graphID, entityIDs);
        // Example: 2 transforms on 3 entities gives 6, which reaches 5 and plays the start sound;
        // 1 transform on 4 entities gives 4 and stays quiet.
        if (transforms.size() * entityIDs.size() >= COUNT_4_SOUND) {
            SoundPlayer.instance().play("txstart");
            _playDoneSound = true;
        }
    }

    @Override
    protected void onTransformsDone() {
        super.onTransformsDone();
        if (_playDoneSound) {
            SoundPlayer.instance().play("txdone");
            _playDoneSound = false;
        }
        // Queued onto the Swing event thread, where the action state is checked and the
        // notification is raised.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                UpdateViewAction action = SystemAction.get(UpdateViewAction.class);
                // The notification appears only while UpdateViewAction is enabled; clicking it
                // runs that action, and the notification is handed to UpdateViewAction through
                // setNotification.
                if (action.isEnabled()) {
                    Notification notify = NotificationDisplayer.getDefault().notify("Transforms complete",
                            ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/reload.png", false),
                            "Click here to update the graph", action, NotificationDisplayer.Priority.HIGH);
                    UpdateViewAction.setNotification(notify);
                }
            }
        });
    }
}
