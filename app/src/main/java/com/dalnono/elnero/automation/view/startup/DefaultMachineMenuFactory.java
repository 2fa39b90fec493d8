/*
 * Builds context-menu items for the machines that MachinesForNodes reports for a set of entities
 * in a graph. Each machine becomes a menu item. The item's main action runs the machine on those
 * entities, and its settings action opens the machine for editing by name. The finished list is
 * sorted with DisplayAscendingComparator.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.view.MachineActions;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ui.menu.BasicMenuViewItem;
import com.dalnono.elnero.util.ui.menu.MenuViewItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

import org.openide.util.Exceptions;

public class DefaultMachineMenuFactory extends MachineMenuFactory {

    @Override
    public MenuViewItem[] getMenuItems(GraphID graphID, Collection<EntityID> entities) {
        List<MenuViewItem> items = new ArrayList<MenuViewItem>();
        // An IOException is printed through Exceptions rather than thrown, so callers always
        // receive an array, empty if the machine lookup itself failed.
        try {
            List<MachineDescriptor> machines = MachinesForNodes.get(graphID, entities);
            if (!machines.isEmpty()) {
                for (MachineDescriptor machine : machines) {
                    RunMachineAction action = new RunMachineAction(machine, graphID, entities);
                    BasicMenuViewItem item = new BasicMenuViewItem(action);
                    item.setName(machine.getName());
                    item.setDisplayName(machine.getDisplayName());
                    item.setDescription(machine.getDescription());
                    item.setSettingsAction(new MachineSettingsAction(machine.getName()));
                    items.add(item);
                }
                Collections.sort(items, new DisplayAscendingComparator());
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);   
        }
        
        return items.toArray(new MenuViewItem[items.size()]);
    }

    /**
     * Captures the graph and entity collection at menu-build time, but resolves the target
     * document with Helper.getTarget() only when clicked. A fresh EntityNodePayload is built for
     * every run.
     */
    private class RunMachineAction extends AbstractAction {
        private final MachineDescriptor _machine;
        private final GraphID _graphID;
        private final Collection<EntityID> _entities;
        
        public RunMachineAction(MachineDescriptor machine, GraphID graphID, Collection<EntityID> entities) {
            super(machine.getDisplayName());
            _machine = machine;
            _graphID = graphID;
            _entities = entities;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            RunActions.runMachine(Helper.getTarget(), _machine, new EntityNodePayload(_graphID, _entities));
        }
    }
    
    /**
     * Needs only the machine name, so it is static and keeps no reference to the factory.
     */
    private static class MachineSettingsAction implements ActionListener {

        private final String _machineName;
        
        public MachineSettingsAction(String machineName) {
            _machineName = machineName;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            MachineActions.editMachine(_machineName);
        }
    }
}
