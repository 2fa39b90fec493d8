/*
 * Supplies the child nodes for a list of all machines: createKeys reads every descriptor from the
 * default MachineRepository and sorts it, and createNodeForKey wraps each one in a
 * MachineDescriptorNode. The factory listens both to the repository and to each node it creates
 * through weak listeners, so those registrations do not keep it reachable. Any added, changed or
 * removed item, or a destroyed node, makes it recompute its keys with refresh(true). While keys
 * are being computed, the framework shows the node from createWaitNode.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineDescriptorComparator;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;

public class AllMachinesChildFactory extends ChildFactory<MachineDescriptor> implements NodeListener, RepositoryListener {
    public AllMachinesChildFactory() {
        MachineRepository registry = MachineRepository.getDefault();
        registry.addRepositoryListener(WeakListeners.create(RepositoryListener.class, this, registry));
    }
    
    @Override
    protected boolean createKeys(List<MachineDescriptor> toFill) {
        boolean success = false;
        try {
            MachineRepository registry = MachineRepository.getDefault();
            // Keys are copied first and then sorted, so the display order comes from
            // MachineDescriptorComparator and not from the order the repository returns.
            for (MachineDescriptor machine : registry.getAll()) {
                toFill.add(machine);
            }
            Collections.sort(toFill, new MachineDescriptorComparator());
            success = true;
        } catch (IOException ex) {
            // On a read failure the error is logged and any keys already added are removed, but
            // true is still returned, so the key set counts as complete and no machines are shown.
            Exceptions.printStackTrace(ex);
            toFill.clear();
            success = true;
        }
        return success;
    }

    @Override
    protected Node createNodeForKey(MachineDescriptor key) {
        MachineDescriptorNode machineNode = new MachineDescriptorNode(key);
        // Listening to each node is what lets nodeDestroyed rebuild the key list when one of these
        // nodes goes away.
        machineNode.addNodeListener(WeakListeners.create(NodeListener.class, this, machineNode));
        return machineNode;
    }

    @Override
    protected Node createWaitNode() {
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName("Getting TAS information...");
        return wait;
    }
    
    @Override
    public void childrenAdded(NodeMemberEvent nme) {
    }

    @Override
    public void childrenRemoved(NodeMemberEvent nme) {
    }

    @Override
    public void childrenReordered(NodeReorderEvent nre) {
    }

    @Override
    public void nodeDestroyed(NodeEvent ne) {
        refresh(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
    }

    @Override
    public void onItemAdded(RepositoryEvent re) {
        refresh(true);
    }

    @Override
    public void onItemChanged(RepositoryEvent re) {
        refresh(true);
    }

    @Override
    public void onItemRemoved(RepositoryEvent re) {
        refresh(true);
    }
    
}
