/*
 * Supplies the certificate manager's nodes, one per certificate that the repository lists for
 * display, sorted by name. The factory listens weakly to the repository, so the repository does
 * not keep it alive. Any add, change or removal in the repository triggers a synchronous refresh,
 * which runs createKeys again. The node-listener methods are registered on each node but do
 * nothing.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.beans.PropertyChangeEvent;
import java.security.cert.X509Certificate;
import java.util.Collection;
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
import org.openide.util.WeakListeners;

public class AllCertificatesChildFactory extends ChildFactory<CertificateDefinition>
        implements NodeListener, RepositoryListener {

    public AllCertificatesChildFactory() {
        CertificateRepository registry = CertificateRepository.getDefault();
        // Uses a weak wrapper, so the repository holds no strong reference to this factory.
        registry.addRepositoryListener(WeakListeners.create(RepositoryListener.class, this, registry));
    }

    @Override
    protected boolean createKeys(List<CertificateDefinition> toFill) {
        boolean success = false;

        CertificateRepository certRepo = CertificateRepository.getDefault();
        Collection allCertificates = certRepo.getAllDisplay();
        for (X509Certificate cert : (Collection<X509Certificate>) allCertificates) {
            CertificateDefinition certDef = certRepo.get(cert);
            if (certDef == null) {
                certDef = new CertificateDefinition(cert);
            }
            toFill.add(certDef);
        }
        Collections.sort(toFill, (o1, o2) -> o1.getDisplayName().compareTo(o2.getDisplayName()));
        success = true;

        return success;
    }

    @Override
    protected Node createNodeForKey(CertificateDefinition key) {
        CertificateNode certNode = new CertificateNode(key);
        // A weak wrapper again, so a node does not keep the factory reachable.
        certNode.addNodeListener(WeakListeners.create(NodeListener.class, this, certNode));
        return certNode;
    }

    @Override
    protected Node createWaitNode() {
        // A leaf placeholder with a text, shown while keys are still being computed.
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName("Getting certificate information...");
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
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void onItemAdded(RepositoryEvent evt) {
        // refresh(true) rebuilds the keys right away.
        refresh(true);
        refreshNode(evt);
    }

    @Override
    public void onItemChanged(RepositoryEvent evt) {
        refresh(true);
        refreshNode(evt);
    }

    @Override
    public void onItemRemoved(RepositoryEvent evt) {
        refresh(true);
        refreshNode(null);
    }

    /**
     * Returns the subject name of the event's certificate. It uses the stored definition if there
     * is one and a fresh wrapper if not. It returns null for a null event, a null item or an item
     * that is not an X509Certificate; the removal handler always passes null.
     */
    public String refreshNode(RepositoryEvent evt) {
        if (evt != null) {
            Object data = evt.getItem();
            if (data != null) {
                if (data instanceof X509Certificate) {
                    X509Certificate cert = (X509Certificate) data;
                    CertificateRepository certRepo = CertificateRepository.getDefault();
                    CertificateDefinition certDef = certRepo.get(cert);
                    if (certDef == null) {
                        certDef = new CertificateDefinition(cert);
                    }
                    return certDef.getSubjectName();
                }
            }
        }
        return null;
    }
}
