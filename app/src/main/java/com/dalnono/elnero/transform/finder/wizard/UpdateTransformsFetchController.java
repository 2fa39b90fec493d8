/*
 * Runs the fetch step of the transform-update wizard. It reads the seeds from wizard properties,
 * finds servers for them, fetches each server's details and lists their transforms, throwing a
 * DiscoveryException when any stage yields no data. Some errors from the server search are
 * tolerated. On success the listings and the server references are stored back into the wizard
 * under "transformListings" and "transformReferences" for the install step. The pass panel shows a
 * summary text and the duplicate transforms grouped by hub seed, while the fail panel shows the
 * failure cause's message.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerFinder;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformFindException;
import com.dalnono.elnero.util.http.NetworkUtils;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

class UpdateTransformsFetchController extends PassFailProgressController<DiscoveryResult<TransformServerListing>, UpdateFetchPanel, FailurePanel> implements WizardNavigationSupport {
    @Override
    protected DiscoveryResult<TransformServerListing> doProcessing(WizardDescriptor wizard, ProgressHandle progress) throws DiscoveryException {
        TransformServerFinder finder = TransformServerFinder.getDefault();
        TransformFinder transformFinder = TransformFinder.getDefault();
        ProgressHandleAdapter adapter = new ProgressHandleAdapter(progress);
        HubSeedDescriptor hubSeed = (HubSeedDescriptor) wizard.getProperty("hubItem");
        TransformSeed[] seeds = (TransformSeed[]) wizard.getProperty("transformSeeds");
        Boolean removeMissing = (Boolean) wizard.getProperty("removeMissing");
        
        // The server search returns found references together with per-seed errors, so its errors
        // are checked before its data.
        DiscoveryResult<TransformServerReference> serverRefs = finder.findServers(seeds, adapter);
        boolean throwException = false;
        Exception[] errors = serverRefs.getErrors();
        if(errors != null && errors.length > 0) {
            // Errors are skipped in three cases: a class name containing "TransformFindException";
            // a RuntimeException whose message has both "Unable to process the request" and
            // "Code:"; and an IOException that NetworkUtils classes as a transport failure. Any
            // other error stops the loop and fails the step, and that includes a null entry, which
            // drops to the final else.
            for (Exception error : errors) {
                if(error != null && error.getClass().toString().contains("TransformFindException")) {
                    continue;
                }
                else if(error instanceof RuntimeException) {
                    String msg = error.getMessage();
                    if(msg != null && msg.contains("Unable to process the request") && msg.contains("Code:")) {
                       continue;
                    }
                    throwException = true;
                    break;
                }
                else if(error instanceof IOException) {
                    if(NetworkUtils.isTransportFailure(error, false)) {
                        continue;
                    }
                    else {
                        throwException = true;
                        break;
                    }
                }
                else {
                    throwException = true;
                    break;
                }
            }
        
            if(throwException) {
                // The cause is always the first array entry, whichever entry decided the throw;
                // fail() later inspects that cause.
                throw new DiscoveryException(errors[0]);
            }
        }

        // Also reached when every error was tolerated but nothing was found, so skipped failures
        // still end the step if no server reference came back.
        if(serverRefs.getData() == null || serverRefs.getData().length == 0) {
            throw new DiscoveryException("No transforms were found");
        }
        // Each stage feeds only the previous stage's data to the next one, and errors in the
        // details and listing results are not examined.
        DiscoveryResult<TransformServerDetail> details = finder.getDetails(serverRefs.getData(), adapter);
        if(details.getData() == null || details.getData().length == 0) {
            throw new DiscoveryException("No transform servers could be contacted");
        }
        DiscoveryResult<TransformServerListing> listings = transformFinder.listTransforms(details.getData(), adapter);
        if(listings.getData() == null || listings.getData().length == 0) {
            throw new DiscoveryException("No transform servers could be contacted");
        }
        // The install controller reads both properties back, so they must be set before the wizard
        // moves on.
        wizard.putProperty("transformListings", listings);
        wizard.putProperty("transformReferences", serverRefs);
        return listings;
    }
    
    @Override
    protected UpdateFetchPanel createPassComponent() {
        return new UpdateFetchPanel();
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor wizard, UpdateFetchPanel component, DiscoveryResult<TransformServerListing> result) {
        UpdateFetchText urt = new UpdateFetchText();
        component.setText(urt.get(result.getData()));
        component.setDuplicateTransforms(getDuplicateTransforms(result.getData()));
    }

    @Override
    protected void fail(FailurePanel component, Exception e) {
        // The error text is overwritten in up to three steps: the exception message, then the
        // cause's message if non-null, then the trimmed "[Action:...]" form for the three known
        // cause types.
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

                // Set only when setErrorMsg found a bracketed action in the cause's message;
                // otherwise the panel keeps its default title and message.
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
    public boolean canBack() {
        return false;
    }

    @Override
    protected String getFailureMessage() {
        // Cuts the message just after the "]" closing the first " [Action:" part, then cuts again
        // just after the first "n" followed by a colon. For example, "Failed [Action: retry] see
        // log" becomes "Failed [Action: retry]" and then "Failed [Action". Messages without "
        // [Action:" or without a later "]" are returned unchanged.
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
     * Returns true only when the message contains " [Action:" followed later by "]". It then shows
     * the text up to that bracket, so "Untrusted host [Action: trust it] more" becomes "Untrusted
     * host [Action: trust it]". When it returns false the panel text is left as it was.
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
     * Inverts each listing's transform-to-hub-seed map into hub seed to set of transforms and
     * merges the sets across all listings. A transform reported by several listings for one seed
     * is kept once, as judged by equals and hashCode. An empty array gives an empty map.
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
