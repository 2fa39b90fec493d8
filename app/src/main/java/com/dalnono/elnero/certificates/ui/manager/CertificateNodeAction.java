/*
 * Base class for node actions that act on exactly one certificate node. Subclasses call
 * getCertificateDefinition with the selected nodes, and enable uses the same call to enable the
 * action only when it returns a definition.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateDefinition;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public abstract class CertificateNodeAction extends NodeAction {
    private final String _bundleName;
    
    public CertificateNodeAction(String bundleName){
        _bundleName = bundleName;
    }
    
    @Override
    protected boolean asynchronous() {
        // Returning false makes the action run synchronously in the calling thread.
        return false;
    }

    @Override
    protected boolean enable(Node[] nodes) {
        return getCertificateDefinition(nodes) != null;
    }
    
    /**
     * Returns null when nodes is null, when there are zero nodes or more than one, or when the
     * single node has no CertificateDefinition in its lookup.
     */
    protected CertificateDefinition getCertificateDefinition(Node[] nodes){
        CertificateDefinition certDef = null;
        if(nodes != null && nodes.length == 1){
            certDef = nodes[0].getLookup().lookup(CertificateDefinition.class);
        }
        return certDef;
    }

    @Override
    public String getName() {
        // Returns the constructor argument exactly as given, with no bundle lookup.
        return _bundleName;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
