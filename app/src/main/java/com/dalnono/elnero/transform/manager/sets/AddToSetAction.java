/*
 * Builds an "Add to set" submenu for the selected transform nodes, with one item for each
 * transform set that holds none of the selected transforms. enable records the selection in
 * _selectedNodes, and getPopupPresenter rebuilds the submenu from that recorded selection every
 * time it is asked. Choosing an item runs a SetAction, which adds each selected transform's name
 * to the chosen set. performAction does nothing, because the work is done by the submenu items.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.ListSet;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.Presenter;

public class AddToSetAction extends NodeAction implements Presenter.Popup {
    protected void performAction(Node[] nodes) {
    }

    /**
     * Holds the selection last passed to enable. It starts empty, so a presenter requested before
     * any enable call comes out disabled.
     */
    Node[] _selectedNodes = new Node[0];
    protected boolean enable(Node[] nodes) {
        _selectedNodes = nodes;
        return nodes.length > 0;
    }

    public String getName() {
        return "Add to set";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return getPopupPresenter();
    }

    @Override
    public JMenuItem getPopupPresenter() {
        JMenu menu = new JMenu(getName());
        
        // Calling enable here sets the enabled state and also stores the same array in
        // _selectedNodes again.
        menu.setEnabled(enable(_selectedNodes));
        populateSets(menu, _selectedNodes);
        
        return menu;
    }
    
    private static void populateSets(JMenu menu, Node[] nodes) {
        Set<TransformSet> sets = getSets(nodes);
        for (TransformSet set : sets) {
            // Each item keeps the nodes array as it was when the menu was built, not any later
            // selection.
            JMenuItem setItem = new JMenuItem(new SetAction(set, nodes));
            menu.add(setItem);
        }
    }
    
    private static class SetAction extends AbstractAction {
        private TransformSet _set;
        private Node[] _nodes;
        
        public SetAction(TransformSet set, Node[] nodes) {
            super(set.getName());
            _set = set;
            _nodes = nodes;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Nodes whose lookup has no TransformDefinition are skipped, and transforms are added
            // to the set by name only.
            for (Node node : _nodes) {
                TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
                if(transform != null) {
                    _set.addTransform(transform.getName());
                }
            }
        }
    }
    
    /**
     * Returns the sets that contain none of the transforms of the given nodes.
     */
    private static Set<TransformSet> getSets(Node[] nodes) {
        ListSet<TransformDefinition> set = new ListSet<TransformDefinition>();
        for (Node node : nodes) {
            TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
            if(transform != null) {
                set.add(transform);
            }
        }
        
        Set<TransformSet> allSets = TransformSetRepository.getDefault().allSets();
        // TreeSet keeps the result in TransformSet's natural ordering, so the menu lists sets in
        // that order.
        Set<TransformSet> resultSets = new TreeSet<TransformSet>();
        
        // Example: if transforms A and B are selected, set X holding A is dropped and set Y
        // holding only C is kept. With no transforms the inner loop never runs, so every set is
        // kept.
        for (TransformSet candidate : allSets) {
            boolean addSet = true;
            for (TransformDefinition transform : set) {
                if(candidate.getAllTransforms().contains(transform.getName())) {
                    addSet = false;
                    break;
                }
            }
            if(addSet) {
                resultSets.add(candidate);
            }
        }
            
        return resultSets;
    }
}
