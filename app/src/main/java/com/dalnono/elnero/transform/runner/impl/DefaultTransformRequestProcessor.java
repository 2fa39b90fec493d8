/*
 * Turns a request to run transforms on a set of entities into a started run with an undo entry. In
 * run-all mode, runTransforms first narrows the caller's transform collection. It then caps the
 * entities at the license plan's limit after the user confirms, and checks the license at most
 * once every five minutes through _lastLicenseCheck. Next it resolves the server map and inputs,
 * and starts the run through TransformRunManager with the graph's entity registry and entity and
 * link factories. Last, it stores an UndoRunTransformCommand, whose undo cancels the run.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.undo.Command;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoModel;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.api.TransformInputProvider;
import com.dalnono.elnero.transform.runner.api.TransformRunManager;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformServerMap;
import com.dalnono.elnero.transform.runner.api.TransformServerMapProvider;
import com.dalnono.elnero.transform.runner.api.TransformsHandle;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;

public class DefaultTransformRequestProcessor extends TransformRequestProcessor
{
    /**
     * Zero makes the first call after construction always perform a real license check.
     */
    private long _lastLicenseCheck = 0;
    private static final int MINUTES_BETWEEN_CHECKS = 5;
    /**
     * 1000 * (5 * 60) = 300000 ms.
     */
    private static final int MILLIS_BETWEEN_CHECKS = (1000 * (MINUTES_BETWEEN_CHECKS * 60));
    
    @Override
    public void runTransforms(Collection<? extends TransformDefinition> transforms, TransformServerInfo server, GraphID graphID, Set<EntityID> entities, boolean runAll, TransformRunOrigin runOrigin)
    {
        // Removal goes through the caller's own iterator, so the passed collection is changed and
        // must support removal.
        if (runAll)
        {
            Iterator<? extends TransformDefinition> itr = transforms.iterator();
            while (itr.hasNext())
            {
                TransformDefinition transform = itr.next();
                if (!transform.isRunWithAll())
                {
                    itr.remove();
                }
                else if ("elnero.transform.WebTx".equals(transform.getName()))
                {
                    // Clearing the flag on the definition means that later run-all requests drop
                    // this transform in the first branch as well.
                    transform.setRunWithAll(false);
                    itr.remove();
                }
            }

            // Nothing left to run: the method returns without any dialog.
            if (transforms.isEmpty())
                return;
        }
        
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        int maxSelectedEntities = LicenseFeatures.getSelectedEntitiesToRun(licenseMode);
        // Example: a plan limit of 12 with 20 selected entities asks the user. Cancel aborts the
        // run; OK keeps the first 12 IDs in the set's iteration order.
        if (entities.size() > maxSelectedEntities)
        {
            String msg = "Transforms can only be run on at most " + maxSelectedEntities +" entities on this Elnero Plan." +
                    " Proceed running transform on " + maxSelectedEntities + " entities?";
            NotifyDescriptor.Confirmation conf = new NotifyDescriptor.Confirmation(msg, "Transform Input Limit Reached", NotifyDescriptor.OK_CANCEL_OPTION);
            if (!NotifyDescriptor.Confirmation.OK_OPTION.equals(DialogDisplayer.getDefault().notify(conf)))
                return;

            Set<EntityID> entityIDs = new HashSet<>(maxSelectedEntities);
            for (EntityID entityID : entities)
            {
                entityIDs.add(entityID);
                // The check follows add, so the loop stops as soon as the new set reaches the
                // limit.
                if (entityIDs.size() >= maxSelectedEntities)
                    break;
            }
            
            entities = entityIDs;
        }
        // The cap is applied before the license check, so the confirmation dialog can appear even
        // when the run is later refused.
        if (validateLicense())
        {
            // The top graph object is only tested for null. With no graph editor open, nothing
            // runs and no message is shown, and the run itself uses the graphID argument.
            GraphDataObject gdo = getTopGraphDataObject();

            if (gdo != null)
            {
                TransformServerMap transformMap = TransformServerMapProvider.getDefault().get(transforms, server);

                Map inputs = TransformInputProvider.getDefault().getInputs(transformMap);

                // An empty server map or null inputs ends the request silently.
                if (!transformMap.getMap().isEmpty() && inputs != null)
                {
                    EntityRegistry entityRegistry = EntityRegistry.forGraphID(graphID);
                    EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
                    LinkFactory linkFactory = LinkFactory.forGraphID(graphID);

                    TransformRunManager runManager = TransformRunManager.getDefault();
                    TransformsHandle handle = runManager.runTransforms(graphID, transformMap.getMap(), inputs, entities, entityRegistry, entityFactory, linkFactory, true, null, runOrigin);            
                    UndoRedoModel undoRedo = UndoRedoManager.getDefault().get(graphID);
                    // The undo entry is stored after the run has started, on the undo model for
                    // the target graph.
                    undoRedo.store(new UndoRunTransformCommand(handle));
                }
            }
        }
        else
        {
            // Shown only when validateLicense returns false, which happens only on a call that
            // actually performs the check.
            NotifyDescriptor nd = new NotifyDescriptor.Message("You have to activate Elnero before you can run transforms (alternatively please check your network and proxy settings).", NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }
    }
    
    private static GraphDataObject getTopGraphDataObject()
    {
        GraphDataObject gdo = null;
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null)
        {
            gdo = tc.getLookup().lookup(GraphDataObject.class);
        }
        return gdo;
    }
    
    /**
     * The timestamp moves whether or not the check passes, so for the next 300000 ms every call
     * returns true without asking LicenseManager.
     */
    private boolean validateLicense()
    {
        long time = System.currentTimeMillis();
        long delta = time - _lastLicenseCheck;
        if(delta > MILLIS_BETWEEN_CHECKS)
        {
            _lastLicenseCheck = time;
            return LicenseManager.getInstance().checkLicense(false, false);
        }
        return true;
    }
    
    private static class UndoRunTransformCommand extends Command
    {
        private final TransformsHandle _handle;
        
        public UndoRunTransformCommand(TransformsHandle handle)
        {
            _handle = handle;
        }

        /**
         * Does nothing because the run was already started in runTransforms before this command
         * was stored.
         */
        @Override
        public void execute()
        {
        }

        @Override
        public void undo()
        {
            TransformRunManager.getDefault().cancel(_handle);
        }
        
        public String getDescription()
        {
            return "Run transforms";
        }

        @Override
        public boolean isSignificant()
        {
            // The entry counts as significant only while its run is still in progress, which is
            // also when undo's cancel has a run to stop.
            return TransformRunManager.getDefault().isRunning(_handle);
        }
    }
}
