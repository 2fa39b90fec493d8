/*
 * Runs the install step of the transform-update wizard using the listings and server references
 * that the fetch step stored in the wizard. It applies them through TransformUpdater while global
 * transform input updates are paused, optionally removes transforms and servers that are no longer
 * reported, and can mark disclaimers accepted in the "Remote" repository. Success sets the
 * wizard's "success" property. Failures are shown in the fail panel, with certificate and
 * remote-find causes trimmed to their "[Action:...]" text.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformFindException;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputProvider;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

class UpdateTransformsInstallController extends PassFailProgressController<DiscoveryResult<TransformServerListing>, UpdateInstallPanel, FailurePanel> implements WizardNavigationSupport {

    @Override
    protected DiscoveryResult<TransformServerListing> doProcessing(WizardDescriptor wizard, ProgressHandle progress) throws DiscoveryException {
        // The unchecked casts assume the fetch step already stored these properties; without them
        // the data check below throws a NullPointerException.
        DiscoveryResult<TransformServerListing> listings = (DiscoveryResult<TransformServerListing>) wizard.getProperty("transformListings");

        DiscoveryResult<TransformServerReference> serverRefs = (DiscoveryResult<TransformServerReference>) wizard.getProperty("transformReferences");
        ProgressHandleAdapter adapter = new ProgressHandleAdapter(progress);
        HubSeedDescriptor hubSeed = (HubSeedDescriptor) wizard.getProperty("hubItem");
        Boolean removeMissing = (Boolean) wizard.getProperty("removeMissing");
        
        if(listings.getData() == null || listings.getData().length == 0) {
            throw new DiscoveryException("No transform servers could be contacted");
        }
        
        // Input updates are paused before any change and resumed in the finally block, so they
        // restart even when an update throws.
        progress.progress("Updating transforms and entities...");
        try {
            GlobalTransformInputProvider.getDefault().pauseUpdates();
            TransformUpdater txUpdater = TransformUpdater.getDefault();


            TransformServerListing[] servers = listings.getData();
            // The Boolean is unboxed, so a missing "removeMissing" property raises a
            // NullPointerException. Missing transforms are removed before the servers are updated.
            if(removeMissing) {
                txUpdater.removeMissing(servers);
            }
            txUpdater.updateServers(servers);


            // Stale servers are removed only when the server search had no errors at all,
            // including the ones the fetch step tolerated. Servers that failed to answer are
            // therefore not dropped just because they are absent from the references.
            Exception[] errors = serverRefs.getErrors();
            if(errors == null || errors.length == 0) {
                txUpdater.removeMissingServers(serverRefs.getData());
            }

            // The returned result is built from the listings array alone, so it does not carry the
            // errors of the stored listing result.
            listings = new DiscoveryResult<TransformServerListing>(servers);
            txUpdater.update(hubSeed, servers, DiscoveryMergingRules.getDefault());

            Boolean autoAcceptDisclaimers = (Boolean) wizard.getProperty("autoAcceptDisclaimers");
            // The repository is looked up even when disclaimers are not auto-accepted. The flag is
            // unboxed like "removeMissing".
            TransformRepository repository = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote");
            if(autoAcceptDisclaimers) {
                for (TransformServerListing listing : listings.getData()) {
                    Set<TransformDescriptor> transforms = listing.getTransforms();
                    for (TransformDescriptor transform : transforms) {
                        // Looks up each listed transform by name and saves the changed definition
                        // back through updateSettings, so the acceptance persists in the
                        // repository.
                        TransformDefinition def = repository.get(transform.getName());
                        def.setDisclaimerAccepted(true);
                        repository.updateSettings(def);
                    }
                }
            }
            
        } catch(IOException ex) {
            // Wrapping keeps the method's single exception type. An IOException is not one of
            // fail()'s known causes, so its own message is shown.
            throw new DiscoveryException(ex);
        } finally {
            GlobalTransformInputProvider.getDefault().resumeUpdates();
        }
        
        return listings;
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    protected UpdateInstallPanel createPassComponent() {
        return new UpdateInstallPanel();
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor wizard, UpdateInstallPanel component, DiscoveryResult<TransformServerListing> result) {
        UpdateInstallText urt = new UpdateInstallText();
        component.setText(urt.get(result.getData()));
        component.setDuplicateTransforms(getDuplicateTransforms(result.getData()));
        // Set only here, after a successful install, for the wizard to read afterwards.
        wizard.putProperty("success", true);
        
    }

    @Override
    protected void fail(FailurePanel component, Exception e) {
        // Error text is replaced in up to three steps: the exception message, then the cause's
        // message, then its trimmed "[Action:...]" form.
        if(e == null) {
            component.setError(null);
        }
        else if(e instanceof DiscoveryException) {
            component.setError(e.getMessage());
            Throwable cause = e.getCause();
            if(cause != null) {
                String msg = cause.getMessage();
                if(msg != null) {
                    component.setError(msg);
                }

                boolean knownCause = false;
                if(cause instanceof CertificateNeedValidationException) {
                    knownCause = setErrorMsg(msg, component);
                }
                else if(cause instanceof NoTrustedCertificateChainFoundException) {
                    knownCause = setErrorMsg(msg, component);
                }
                else if(cause instanceof RemoteTransformFindException) {
                    knownCause = setErrorMsg(msg, component);
                }


                // Shown only when the cause's message contained a bracketed action; other causes
                // keep the panel's default title and message.
                if(knownCause) {
                    component.setTitle("Certificate chain is not trusted.");
                    String extraInfo = "Rerun this wizard from the \"Elnero Data Hub\" item under the \"Transforms\" ribbon tab after the certificate has been trusted.";
                    component.setMessage(extraInfo);
                }
            }
        }
        else {
            component.setError(e.getMessage());
        }
    }

    @Override
    protected String getFailureMessage() {
        // Same trimming as the fetch step. "Denied [Action: trust] info" becomes "Denied [Action:
        // trust]" and then "Denied [Action", cut just after the first "n" followed by a colon.
        String msg = super.getFailureMessage();
        if(msg != null) {
            int index1 = msg.indexOf(" [Action:");
            if(index1 > -1) {
                int index2 = msg.indexOf("]", index1);
                if(index2 > -1) {
                    msg = msg.substring(0, index2 + 1);
                    int index3 = msg.indexOf("n:");
                    if(index3 > -1) {
                        msg = msg.substring(0, index3 + 1);
                    }
                }
            }
        }
        return msg;
    }


    /**
     * Returns true only when " [Action:" is followed later by "]", and then shows the message up
     * to and including that bracket.
     */
    private boolean setErrorMsg(String msg, FailurePanel component) {
        boolean knownCause = false;
        if(msg != null) {
            int index1 = msg.indexOf(" [Action:");
            if(index1 > -1) {
                int index2 = msg.indexOf("]", index1);
                if(index2 > -1) {
                    msg = msg.substring(0, index2 + 1);
                    knownCause = true;
                    component.setError(msg);
                }
            }
        }
        return knownCause;
    }
    
    /**
     * Groups the duplicate transforms reported by every listing under their hub seed, so a seed
     * reported by two listings gets one merged set.
     */
    public static Map<HubSeedDescriptor, Set<TransformDescriptor>> getDuplicateTransforms(TransformServerListing[] data) {
        Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates = new HashMap<HubSeedDescriptor, Set<TransformDescriptor>>();
        
        for (TransformServerListing listing : data) {
            Map<TransformDescriptor, HubSeedDescriptor> dups = listing.getDuplicateTransforms();
            
            for (Map.Entry<TransformDescriptor,HubSeedDescriptor> entry : dups.entrySet()) {
                TransformDescriptor transform = entry.getKey();
                HubSeedDescriptor hubSeed = entry.getValue();
                
                Set<TransformDescriptor> transforms = duplicates.get(hubSeed);
                if(transforms == null) {
                    transforms = new HashSet<TransformDescriptor>();
                    duplicates.put(hubSeed, transforms);
                }
                
                transforms.add(transform);
            }
        }
        
        return duplicates;
    }
    
}
