/*
 * Runnable tree-list entry for one named machine, plus at most one running child that shows live
 * progress. It stores only the machine name and looks the descriptor up from MachineRepository on
 * every query. So renames, deletions and favorite changes show up at once, and each lookup falls
 * back safely when the machine is gone. Running hands the selected graph and entities to
 * RunActions, and settings and help open the editor or help page.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.analytics.RunMachineEvent;
import com.dalnono.elnero.automation.favs.MachineFavorites;
import com.dalnono.elnero.automation.view.MachineActions;
import com.dalnono.elnero.automation.view.startup.EntityNodePayload;
import com.dalnono.elnero.automation.view.startup.Helper;
import com.dalnono.elnero.automation.view.startup.RunActions;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunnableItem;
import com.dalnono.elnero.runregistry.item.RunningItem;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ui.GotoUrl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Instances are cached per component by MachineRunProvider, so the same object is reused across
 * tree rebuilds and keeps its running child.
 */
public class MachineRunItem extends AbstractRunnableItem {
    private final String _machineName;
    /**
     * Set and cleared from outside by the provider's runtime listener; null means no run is in
     * progress for this item.
     */
    private MachineRunningItem _child;
    /**
     * Component this item was created for, reported along with the machine name in the run
     * analytics event.
     */
    private String rootComponent;

    public MachineRunItem(String machineName, String rootComponent) {
        _machineName = machineName;
        this.rootComponent = rootComponent;
    }
    
    /**
     * Returns null when the repository read fails or the machine is gone; the callers check for
     * it before use.
     */
    MachineDescriptor getMachine(){
        try {
            return MachineRepository.getDefault().get(_machineName);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }
    
    public MachineRunningItem getChild() {
        return _child;
    }

    public void setChild(MachineRunningItem child) {
        _child = child;
    }

    @Override
    public List<RunningItem> getChildren() {
        // Yields zero or one child, so the running entry appears nested under the machine only
        // while a run is active.
        return _child != null ? Collections.<RunningItem>singletonList(_child) : Collections.<RunningItem>emptyList();
    }
    
    @Override
    public String getName() {
        // Built from the machine name rather than the display name, e.g. "machine.scan" for a
        // machine named "scan", so it stays stable if the display name changes.
        return "machine." + _machineName;
    }

    @Override
    public String getDisplayName() {
        MachineDescriptor md = getMachine();
        // Falls back to the raw machine name so the row still has a label when the descriptor
        // cannot be read.
        return md != null ? md.getDisplayName() : _machineName;
    }

    @Override
    public String getDescription() {
        MachineDescriptor md = getMachine();
        return md != null ? md.getDescription() : "";
    }

    @Override
    public String getLafPrefix() {
        return "machines-item-runnable";
    }

    @Override
    public boolean canRun() {
        return true;
    }

    
    @Override
    public void run(GraphID graphID, Set<EntityID> entityIDs) {
        // The analytics event is sent before the lookup, so it is recorded even if the machine has
        // disappeared and nothing actually runs.
        RunMachineEvent.send(_machineName, rootComponent);
        MachineDescriptor md = getMachine();
        if(md != null)
            RunActions.runMachine(Helper.getTarget(), md, new EntityNodePayload(graphID, entityIDs));
    }

    @Override
    public boolean hasSettings() {
        return true;
    }
    
    @Override
    public void showSettings() {
        // Goes by name, so it does not need the descriptor to be readable.
        MachineActions.editMachine(_machineName);
    }
    
    @Override
    public boolean hasHelp() {
        MachineDescriptor machine = getMachine();
        if(machine != null){
            String helpUrl = machine.getHelpUrl();
            // Help is offered only when the machine's help URL passes the FastURL check, so
            // showHelp is reached only for URLs that check accepts.
            return FastURL.isFastURL(helpUrl);
        }
        return false;
    }
    
    @Override
    public void showHelp() {
        MachineDescriptor machine = getMachine();
        if(machine != null)
            GotoUrl.show(machine.getHelpUrl());
    }
    
    @Override
    public void setFavorite(boolean favorite) {
        MachineDescriptor md = getMachine();
        if(md != null)
            MachineFavorites.getDefault().setFavorite(md, favorite);
    }

    @Override
    public boolean isFavorite() {
        MachineDescriptor md = getMachine();
        // A missing machine reads as not favorite, so it never lands in the favorites list.
        return md != null ? md.isFavorite() : false;
    }
    
    @Override
    public boolean isShowIn(String componentName) {
        return MachineRunProvider.isShowIn(componentName);
    }
}
