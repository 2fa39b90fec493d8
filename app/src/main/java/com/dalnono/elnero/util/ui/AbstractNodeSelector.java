package com.dalnono.elnero.util.ui;

import javax.swing.SwingUtilities;

import org.openide.nodes.NodeAdapter;
import org.openide.nodes.NodeMemberEvent;

/**
 * Listens to a root node and, when its children arrive, asks for the node with the default name
 * to be selected.
 */
public abstract class AbstractNodeSelector extends NodeAdapter {

    private final String _defaultSelection;

    public AbstractNodeSelector(String defaultSelection) {
        _defaultSelection = defaultSelection;
    }

    /**
     * Selects the node with the given name, if there is one.
     */
    public abstract void doSelection(String nodeName);

    @Override
    public void childrenAdded(NodeMemberEvent ev) {
        if (_defaultSelection != null) {
            // The selection runs later on the event thread. It repeats for each batch of added
            // children, so the default is selected again every time.
            SwingUtilities.invokeLater(() -> doSelection(_defaultSelection));
        }
    }
}
