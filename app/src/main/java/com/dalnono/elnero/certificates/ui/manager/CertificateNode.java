/*
 * A checkable leaf node for one CertificateDefinition, showing and switching that certificate's
 * trusted state in the default CertificateRepository. The constructor puts the definition and the
 * node into an AbstractLookup, and the display name, tooltip, icon, checkbox and every property
 * read the definition back from it on each call, so nothing is cached. Seven read-only property
 * classes each format one certificate field. The static factories build them on Node.EMPTY for
 * column definitions, while createSheet builds them on this node. setSelected writes to the
 * repository and fires "status", and destroy removes the certificate on the event thread.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.ui.outline.NodePropertySupport;

import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * A leaf node for a single certificate. Its checkbox shows and toggles the trusted state in the
 * repository, and its lookup holds the CertificateDefinition and the node itself.
 */
public class CertificateNode extends AbstractNode implements CheckableNode {
    protected static final ImageIcon EMPTY_ICON = new ImageIcon();

    public CertificateNode(CertificateDefinition item) {
        // Each node gets its own InstanceContent, so the content behind one node's lookup is never
        // shared with another node.
        this(item, new InstanceContent());
    }

    /**
     * The definition is added to the lookup content after super() has taken that lookup, so every
     * getLookup() query finds it.
     */
    protected CertificateNode(CertificateDefinition item, InstanceContent content) {
        // Children.LEAF gives the node no children, so the outline shows no expand handle for it.
        super(Children.LEAF, new AbstractLookup(content));
        content.add(item);
        // Adding the node itself lets a lookup query for CertificateNode return this node, next to
        // its definition.
        content.add(this);
    }

    @Override
    public String getDisplayName() {
        CertificateDefinition desc = getDescriptor();
        // The name is fetched from the definition on every call rather than stored in the node.
        return desc.getDisplayName();
    }

    @Override
    public String getShortDescription() {
        CertificateDefinition desc = getDescriptor();
        return desc.getDescription();
    }

    private CertificateDefinition getDescriptor() {
        return getLookup().lookup(CertificateDefinition.class);
    }

    @Override
    public Action getPreferredAction() {
        // With null the node has no default action, so a double-click does nothing special.
        return null;
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public boolean isCheckEnabled() {
        return true;
    }

    /**
     * Checked means the repository holds the certificate as trusted. An untrusted or deleted
     * certificate reads as false.
     */
    @Override
    public Boolean isSelected() {
        CertificateDefinition cert = getLookup().lookup(CertificateDefinition.class);
        boolean isTrusted = false;
        X509Certificate x509Cert =  cert.getCertificate();

        // The second argument picks the state asked about: true asks for trusted, as the Status
        // property also shows by asking with true and then false.
        isTrusted = CertificateRepository.getDefault().contains(x509Cert, true);

        return isTrusted;
    }

    /**
     * The check writes to the repository only when the state actually changes. It then fires
     * "status" so the Status column repaints, and calls the subclass hook.
     */
    @Override
    public void setSelected(Boolean value) {
        // The old value is read from the repository, not from a field, so it reflects changes made
        // elsewhere since the last paint.
        Boolean oldValue = isSelected();
        if (!oldValue.equals(value)) {
            CertificateDefinition cert = getLookup().lookup(CertificateDefinition.class);
            // The new state goes straight to the repository. Later reads by isSelected, Status and
            // getIcon all go through the repository, so they pick up this write.
            CertificateRepository.getDefault().update(cert.getCertificate(), value, null);

            firePropertyChange("status", oldValue, value);
            // The hook runs only after a real change, after the repository write and the event.
            onEnabledChange(value);
        }
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        // The sheet holds all seven properties, including hostnames and purposes, which the
        // factories below also offer for columns.
        set.put(new IsCa(this));
        set.put(new Status(this));
        set.put(new Subject(this));
        set.put(new Issuer(this));
        set.put(new Expires(this));
        set.put(new Hostnames(this));
        set.put(new Purposes(this));
        
        sheet.put(set);
        return sheet;
    }

    /**
     * Called by setSelected with the new state. The base version does nothing, so subclasses can
     * override it without calling super.
     */
    protected void onEnabledChange(boolean enabled) {
        // Default implementation.
    }

    @Override
    public Image getIcon(int type) {
        // The icon is chosen from the repository's trusted state on every call: trusted gives
        // Certificate.png, untrusted or deleted gives Certificate_untrusted.png.
        boolean enabled = isSelected();
        if (enabled) {
            return ImageUtilities.loadImage("com/dalnono/elnero/certificates/ui/resources/Certificate.png");
        } else {
            return ImageUtilities.loadImage("com/dalnono/elnero/certificates/ui/resources/Certificate_untrusted.png");
        }
    }

    @Override
    public Image getOpenedIcon(int type) {
        // The node is a leaf and never opens, but returning the same image keeps both icon slots
        // in step.
        return getIcon(type);
    }

    public boolean canDestroy() {
        return true;
    }
    
    /**
     * Removal and the node-destroyed event always run on the event thread. When called from
     * another thread, this returns before the removal happens.
     */
    public void destroy() throws IOException {
        Runnable runnable = () -> {
            // The definition is looked up when the runnable runs, not when destroy is called.
            CertificateRepository.getDefault().remove(getDescriptor().getCertificate());
            // The destroyed event fires after the repository removal, so listeners see the
            // repository already without the certificate.
            fireNodeDestroyed();
        };

        if(SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    @Override
    public Action[] getActions(boolean context) {
        // The context flag is ignored: the node always offers one delete action.
        return new SystemAction[]{
                SystemAction.get(CertificateDeleteAction.class)
        };
    }

    /**
     * Prototype properties built on Node.EMPTY carry only the name and type the outline uses to
     * define its columns. Their getValue is not meant to be called.
     */
    public static Property isca() {
        return new IsCa(Node.EMPTY);
    }

    public static Property subject() {
        return new Subject(Node.EMPTY);
    }

    public static Property issuer() {
        return new Issuer(Node.EMPTY);
    }

    public static Property expires() {
        return new Expires(Node.EMPTY);
    }

    public static Property purposes() {
        return new Purposes(Node.EMPTY);
    }

    public static Property status() {
        return new Status(Node.EMPTY);
    }

    public static Property hostnames() {
        return new Hostnames(Node.EMPTY);
    }

    private static class Subject extends NodePropertySupport.ReadOnly<String> {
        public Subject(Node node) {
            super(node, "subject", String.class, "Subject", "Name of the organisation the certificate was issued to.");
            // The "suppressCustomEditor" hint hides the property sheet's custom editor button for
            // this read-only text.
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            String desc = getLookup().lookup(CertificateDefinition.class).getSubjectName();
            // The raw subject name goes through CertificateUtils.getDisplayString before it is
            // shown, as the other text properties do.
            return CertificateUtils.getDisplayString(desc);
        }
    }

    private static class Issuer extends NodePropertySupport.ReadOnly<String> {
        public Issuer(Node node) {
            super(node, "issuer", String.class, "Issuer", "Name of the organisation the certificate was issued by.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            String desc = getLookup().lookup(CertificateDefinition.class).getIssuerName();
            return CertificateUtils.getDisplayString(desc);
        }
    }

    /**
     * This is public, unlike its siblings, so code outside this class can refer to it.
     */
    public static class Expires extends NodePropertySupport.ReadOnly<String> {
        public Expires(Node node) {
            super(node, "expires", String.class, "Expires", "Date when the certificate expires.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // getNotAfter is the last day of the certificate's validity. It is turned into a date
            // string first, so the column value is a String, not a Date.
            Date desc = getLookup().lookup(CertificateDefinition.class).getCertificate().getNotAfter();
            return CertificateUtils.getDisplayString(CertificateUtils.toDateString(desc));
        }
    }

    private static class Purposes extends NodePropertySupport.ReadOnly<String> {
        public Purposes(Node node) {
            super(node, "purposes", String.class, "Purposes", "The intended usage of the certificate.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // The key usages are joined with ", ", so ["Digital Signature", "Key Encipherment"]
            // becomes "Digital Signature, Key Encipherment".
            String desc = String.join(", ", getLookup().lookup(CertificateDefinition.class).getKeyUsage());
            return CertificateUtils.getDisplayString(desc);
        }
    }

    private static class Status extends NodePropertySupport.ReadOnly<String> {
        public Status(Node node) {
            super(node, "status", String.class, "Status", "Indicates whether this certificate is trusted or not.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {

            boolean isTrusted = false;
            boolean isUnTrusted = false;
            X509Certificate cert =  getLookup().lookup(CertificateDefinition.class).getCertificate();
            CertificateRepository certRepo = CertificateRepository.getDefault();
            // The repository is queried twice, once per state. A certificate held as untrusted
            // only gives true then false here, and reads "Untrusted".
            isTrusted = certRepo.contains(cert, true);
            isUnTrusted = certRepo.contains(cert, false);

            // Trusted takes precedence, so "Deleted" means the repository holds the certificate in
            // neither state.
            return  (isTrusted)?"Trusted":(isUnTrusted)?"Untrusted":"Deleted";
        }
    }

    private static class IsCa extends NodePropertySupport.ReadOnly<String> {
        public IsCa(Node node) {
            super(node, "isca", String.class, "CA?", "Indicates whether this certificate is a CA certificate or not.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            CertificateDefinition certDef =  getLookup().lookup(CertificateDefinition.class);
            // The CA test is left to the definition, and its boolean becomes "Yes" or "No" for the
            // column.
            return certDef.isCaCertificate() ? "Yes":"No";
        }
    }

    private static class Hostnames extends NodePropertySupport.ReadOnly<String> {
        public Hostnames(Node node) {
            super(node, "hostnames", String.class, "Hostnames", "The hostnames associated with the certificate.");
            setValue("suppressCustomEditor", Boolean.TRUE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Hostnames are joined with ", " in the order getHostnames returns them, then
            // formatted like the other text columns.
            String desc = String.join(", ", getLookup().lookup(CertificateDefinition.class).getHostnames());
            return CertificateUtils.getDisplayString(desc);
        }
    }
}
