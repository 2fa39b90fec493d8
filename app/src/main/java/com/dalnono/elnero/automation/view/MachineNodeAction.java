/*
 * Base for node actions that work on a single machine. The action is enabled only when exactly one
 * node is selected and that node carries a MachineDescriptor in its lookup.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.MachineDescriptor;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public abstract class MachineNodeAction extends NodeAction
{

    private String _bundleName;

    public MachineNodeAction(String bundleName)
    {
        _bundleName = bundleName;
    }
    
    /**
     * performAction runs on the calling thread rather than in the background.
     */
    @Override
    protected boolean asynchronous() 
    {
        return false;
    }

    @Override
    protected boolean enable(Node[] nodes) 
    {
        return getMachine(nodes) != null;
    }

    /**
     * Returns null for a null array, no nodes or several nodes, so selecting two machines disables
     * the action.
     */
    protected MachineDescriptor getMachine(Node[] nodes)
    {
        if(nodes != null && nodes.length == 1)
        {
            return nodes[0].getLookup().lookup(MachineDescriptor.class);
        }
        return null;
    }


    @Override
    public String getName() 
    {
        // _bundleName is a message key resolved in the Bundle of this class's package.
        return NbBundle.getMessage(MachineNodeAction.class, _bundleName);
    }
    
    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }    
}
