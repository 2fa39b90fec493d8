/*
 * Runs at module start and shutdown: on start it moves certain machine entity types out of the
 * Machines category once, starts the machine progress monitor and warms up machine input
 * descriptors on a background thread; on close it stops every automation server.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.automation.feeders.AutomationServerManager;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(Installer.class.getName());

    /**
     * Preference key recording that the one-time category move has already run.
     */
    private final String PREF_MOVED_MACHINE_ENTITIES = "movedMachineEntities";

    @Override
    public void restored() {
        moveMachineEntitySpecs();
        MachineProgressMonitor.getDefault().start();
        
        // Warm up the machine input descriptors in the background
        Thread t = new Thread(() -> {
            try {
                Set<String> types = new HashSet<String>();
                for (MachineDescriptor machineDescriptor : MachineRepository.getDefault().getAll()) {
                    MachineInput machineInput = MachineInputProvider.getDefault().getInputDescriptor(machineDescriptor);
                    types.addAll(Arrays.asList(machineInput.getSupportedEntityTypes()));
                }
                LOG.log(Level.FINE, "Machine input entity types: {0}", types);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }, "Machine Warmup");
        t.start();
    }

    @Override
    public void close() {
        super.close();
        AutomationServerManager.getDefault().stopAllServers();
    }
    
    private void moveMachineEntitySpecs() {
        Preferences prefs = NbPreferences.forModule(Installer.class);
        if(!prefs.getBoolean(PREF_MOVED_MACHINE_ENTITIES, false)) {
            // The flag is set before the moves, so if a move fails part way the migration is not
            // tried again on the next start.
            prefs.putBoolean(PREF_MOVED_MACHINE_ENTITIES, true);
            moveMachineEntitySpec("elnero.MachineAction");
            moveMachineEntitySpec("elnero.FilterAction");
            moveMachineEntitySpec("elnero.MachineGlobalInput");
            moveMachineEntitySpec("elnero.MachineTransformAction");
            moveMachineEntitySpec("elnero.UserFilterAction");
            moveMachineEntitySpec("elnero.MachineInfoAction");
            removeMachinesDirIfEmpty();
        }
    }
    
    private void moveMachineEntitySpec(String typeName) {
        EntityRegistry registry = EntityRegistry.getDefault();
        ElneroEntitySpec spec = registry.get(typeName);
        // Only specs still in the Machines category move, so specs already placed in another
        // category stay where they are.
        if(spec != null && "Machines".equals(spec.getDefaultCategory())) {
            registry.remove(typeName);
            spec.setDefaultCategory("Personal");
            registry.put(spec);
        }
    }
    
    private void removeMachinesDirIfEmpty() {
        FileObject machines = FileUtil.getConfigRoot().getFileObject("Elnero/Entities/Machines");
        // The folder is deleted only when it is empty, so any entry still inside keeps it.
        if(machines != null && machines.isFolder() && machines.getChildren().length == 0) {
            try {
                machines.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
