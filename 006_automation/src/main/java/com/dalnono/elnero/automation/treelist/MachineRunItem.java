/*
 * Represents one stored machine as a runnable entry in the run tree. It holds only the machine
 * name and reads the full descriptor from the repository on every call, so labels, help and
 * favourite state follow the current stored definition. MachineRunProvider creates and caches one
 * instance per name. While the machine is paused, running or waiting, the provider attaches a
 * single MachineRunningItem child that getChildren exposes. Run, help and favourite calls delegate
 * to the automation services and do nothing, or fall back, when the descriptor cannot be read.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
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

public class MachineRunItem extends AbstractRunnableItem {
    private final String _machineName;
    /**
     * The in-progress entry, set and cleared by the provider's runtime listener; null while the
     * machine is not active.
     */
    private MachineRunningItem _child;

    public MachineRunItem(String machineName) {
        _machineName = machineName;
    }

    /**
     * Returns null when the repository read fails; display name, description, run and favourite
     * methods check for it before use.
     */
    MachineDescriptor getMachine() {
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
        this._child = child;
    }

    @Override
    public List<RunningItem> getChildren() {
        return _child != null ? Collections.<RunningItem>singletonList(_child) : Collections.EMPTY_LIST;
    }

    @Override
    public String getName() {
        // Prefixes the machine name to form the item name, e.g. machine name "crawl" gives
        // "machine.crawl".
        return "machine." + _machineName;
    }

    @Override
    public String getDisplayName() {
        MachineDescriptor machine = getMachine();
        // Falls back to the raw machine name when the repository read failed.
        return machine != null ? machine.getDisplayName() : _machineName;
    }

    @Override
    public String getDescription() {
        MachineDescriptor machine = getMachine();
        return machine != null ? machine.getDescription() : "";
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
        MachineDescriptor machine = getMachine();
        if (machine != null) {
            // Wraps the selected graph and entities as the payload and runs against the target
            // from Helper; does nothing if the descriptor is unavailable.
            RunActions.runMachine(Helper.getTarget(), machine, new EntityNodePayload(graphID, entityIDs));
        }
    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public void showSettings() {
        MachineActions.editMachine(_machineName);
    }

    @Override
    public boolean hasHelp() {
        MachineDescriptor machine = getMachine();
        if (machine != null) {
            String helpUrl = machine.getHelpUrl();
            // Help is offered only when the descriptor's URL passes FastURL.isFastURL; showHelp
            // does not repeat this test.
            return FastURL.isFastURL(helpUrl);
        }
        return false;
    }

    @Override
    public void showHelp() {
        MachineDescriptor machine = getMachine();
        if (machine != null) {
            GotoUrl.show(machine.getHelpUrl());
        }
    }

    @Override
    public void setFavorite(boolean favorite) {
        MachineDescriptor machine = getMachine();
        if (machine != null) {
            // The change goes through MachineFavorites, whose listeners include the provider,
            // which then calls updateItems.
            MachineFavorites.getDefault().setFavorite(machine, favorite);
        }
    }

    @Override
    public boolean isFavorite() {
        MachineDescriptor machine = getMachine();
        return machine != null && machine.isFavorite();
    }

    @Override
    public boolean isShowIn(String componentName) {
        return MachineRunProvider.isShowIn(componentName);
    }
}
