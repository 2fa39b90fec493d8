/*
 * Discovers transform servers from the seeds stored in the wizard's properties, fetches their
 * details and transform listings, then applies those listings to the transforms and registers them
 * under the chosen hub seed. doProcessing does this work while reporting to the progress handle,
 * and signals any failure as a DiscoveryException. pass fills the result panel with a text summary
 * and a seed-to-transforms map of duplicates, and sets the "success" wizard property. fail shows
 * the exception's message, and backing out of this step is disallowed.
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.archive.mtz.discover.DiscoveryMergingRules;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.discovery.TransformUpdater;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardNavigationSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

class UpdateTransformsController extends PassFailProgressController<DiscoveryResult<TransformServerListing>, UpdateResultPanel, FailurePanel> implements WizardNavigationSupport {

    @Override
    protected DiscoveryResult<TransformServerListing> doProcessing(WizardDescriptor wiz, ProgressHandle handle) throws DiscoveryException {
        TransformFinder finder = TransformFinder.getDefault();
        ProgressHandleAdapter progress = new ProgressHandleAdapter(handle);

        // These keys must be set by earlier wizard steps; removeMissing is unboxed at the check
        // below, so it must not be null.
        HubSeedDescriptor hubSeed = (HubSeedDescriptor) wiz.getProperty("hubItem");
        TransformSeed[] seeds = (TransformSeed[]) wiz.getProperty("transformSeeds");
        Boolean removeMissing = (Boolean) wiz.getProperty("removeMissing");

        // Three stages run in order, each fed the data array of the one before: references, then
        // details, then listings.
        DiscoveryResult<TransformServerReference> refResult = finder.findServers(seeds, progress);
        if (refResult.getData() != null && refResult.getData().length != 0) {
            DiscoveryResult<TransformServerDetail> detResult = finder.getDetails(refResult.getData(), progress);
            // Empty or null details here and empty listings below both end with the same "could
            // not be contacted" message.
            if (detResult.getData() != null && detResult.getData().length != 0) {
            DiscoveryResult<TransformServerListing> lstResult = finder.listTransforms(detResult.getData(), progress);
            TransformServerListing[] listings = lstResult.getData();
                if (listings != null && listings.length != 0) {
                    handle.progress("Updating transforms and entities...");

                    try {
                        //Perform update
                        TransformUpdater txUpdater = TransformUpdater.getDefault();
                        // Missing transforms are removed before updateServers runs, so the removal
                        // sees the listings before any server update.
                        if (removeMissing) {
                            txUpdater.removeMissing(listings);
                        }
                        txUpdater.updateServers(listings);
                        lstResult = new DiscoveryResult<>(listings);

                        //Add transforms and entities to the registry
                        txUpdater.update(hubSeed, listings, DiscoveryMergingRules.getDefault());
                        return lstResult;
                    } catch (IOException ex) {
                        // Wraps I/O failures so that callers only ever see a DiscoveryException.
                        throw new DiscoveryException(ex);
                    }

                } else {
                    throw new DiscoveryException("No transform servers could be contacted");
                }
            } else {
                throw new DiscoveryException("No transform servers could be contacted");
            }
        } else {
            // When no server references came back, the first collected error is reported if there
            // is one; otherwise the message says no transforms were found.
            Exception[] errors = refResult.getErrors();
            if (errors != null && errors.length > 0) {
                throw new DiscoveryException(errors[0]);
            } else {
                throw new DiscoveryException("No transforms were found");
            }
        }
    }

    @Override
    protected UpdateResultPanel createPassComponent() {
        return new UpdateResultPanel();
    }

    @Override
    protected FailurePanel createFailComponent() {
        return new FailurePanel();
    }

    @Override
    protected void pass(WizardDescriptor wiz, UpdateResultPanel pass, DiscoveryResult<TransformServerListing> result) {
        UpdateResultText resultText = new UpdateResultText();
        pass.setText(resultText.get(result.getData()));
        pass.setDuplicateTransforms(getDuplicateTransforms(result.getData()));
        wiz.putProperty("success", Boolean.TRUE);
    }

    @Override
    protected void fail(FailurePanel fail, Exception ex) {
        // A null exception passes a null error to the panel instead of calling getMessage on it.
        if(ex == null)
            fail.setError(null);
        else
            fail.setError(ex.getMessage());
    }

    @Override
    public boolean canBack() {
        return false;
    }

    /**
     * Inverts each listing's transform-to-seed map into seed-to-transforms, merging across
     * listings; for example listing A with {t1→s1} and listing B with {t2→s1, t3→s2} give
     * {s1:{t1,t2}, s2:{t3}}. A transform repeated under one seed is kept once, and an empty array
     * gives an empty map.
     */
    public static Map<HubSeedDescriptor, Set<TransformDescriptor>> getDuplicateTransforms(TransformServerListing[] lstResult) {
        Map<HubSeedDescriptor, Set<TransformDescriptor>> map = new HashMap<>();
        for (TransformServerListing listing : lstResult) {
            Map<TransformDescriptor, HubSeedDescriptor> duplicates = listing.getDuplicateTransforms();
            for (Map.Entry<TransformDescriptor, HubSeedDescriptor> entry : duplicates.entrySet()) {
                TransformDescriptor tx = entry.getKey();
                HubSeedDescriptor seed = entry.getValue();

                Set<TransformDescriptor> set = map.get(seed);
                if(set == null) {
                    set = new HashSet<>();
                    map.put(seed, set);
                }
                set.add(tx);
            }
        }
        return map;
    }
}
