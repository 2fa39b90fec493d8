/*
 * Node action that deletes the selected certificates from the repository after a yes/no
 * confirmation. It is enabled only when every selected node carries a CertificateDefinition in its
 * lookup.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;

public final class CertificateDeleteAction extends CertificateNodeAction {
    
    private static final String DIALOG_NAME = "Delete Certificate";
    
    public CertificateDeleteAction() {
        super(DIALOG_NAME);
    }
    
    @Override
    protected void performAction(Node[] nodes) {
        // A null or empty selection does nothing.
        if (nodes != null && nodes.length != 0) {
            String toDelete;
            if (nodes.length == 1) {
                toDelete = getCertificateDefinition(nodes[0]).getDisplayName();
            } else {
                // For example, 3 selected nodes gives "Are you sure you want to delete these 3
                // certificates?".
                toDelete = String.format("these %s certificates", nodes.length);
            }
            String msg = String.format("Are you sure you want to delete %s?", toDelete);
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, "Delete");
            // Any answer other than Yes, including closing the dialog, leaves the repository
            // unchanged.
            if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                for (Node node : nodes) {
                    CertificateDefinition certDef = node.getLookup().lookup(CertificateDefinition.class);
                    // Each node is checked again, so a node without a definition is skipped
                    // instead of failing.
                    if (canDelete(certDef)) {
                        CertificateRepository.getDefault().remove(certDef.getCertificate());
                    }
                }
            }
        }
    }
    
    @Override
    protected boolean enable(Node[] nodes) {
        // Returns true only if every node has a definition; an empty selection returns false.
        if (nodes != null && nodes.length != 0) {
            for (Node node : nodes) {
                if (!canDelete(getCertificateDefinition(node))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/automation/resources/Delete.png"; //NOI18N
    }

    private boolean canDelete(CertificateDefinition certDef) {
        return certDef != null;
    }

    private CertificateDefinition getCertificateDefinition(Node node) {
        return node.getLookup().lookup(CertificateDefinition.class);
    }

}
