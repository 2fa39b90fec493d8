/*
 * Runs a three-stage discovery from the wizard's transform seeds (locate servers, fetch their
 * details, list their transforms) and then applies the listings through the default
 * TransformUpdater, first removing missing entries if asked. doProcessing reads its inputs from
 * the wizard properties "hubItem", "transformSeeds" and "removeMissing", so these must be set
 * before it runs. Each stage passes its data array to the next, and an empty stage ends the run
 * with a DiscoveryException. pass shows a successful result in an UpdateResultPanel and sets the
 * "success" property, while fail puts an exception's message into a FailurePanel.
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

class UpdateTransformsController  extends PassFailProgressController<DiscoveryResult<TransformServerListing>, UpdateResultPanel, FailurePanel> implements WizardNavigationSupport {

    @Override
    protected DiscoveryResult<TransformServerListing> doProcessing(WizardDescriptor wd, ProgressHandle ph) throws DiscoveryException {
        TransformFinder finder = TransformFinder.getDefault();

        ProgressHandleAdapter progressAdapter = new ProgressHandleAdapter(ph);

        HubSeedDescriptor hubItem = (HubSeedDescriptor)wd.getProperty("hubItem");
        TransformSeed[] transformSeeds = (TransformSeed[])wd.getProperty("transformSeeds");
        // Must hold a non-null Boolean because it is unboxed by the if test further down.
        Boolean remove = (Boolean)wd.getProperty("removeMissing");

        DiscoveryResult<TransformServerReference> refsResult = finder.findServers(transformSeeds, progressAdapter);
        // Only the first reported error is wrapped, and only when no servers came back. Errors
        // that arrive alongside non-empty data are not raised here.
        if(refsResult.getData() == null || refsResult.getData().length == 0){
            Exception[] errors = refsResult.getErrors();
            if (errors != null && errors.length > 0) {
                throw new DiscoveryException(errors[0]);
            } else {
                throw new DiscoveryException("No transforms were found");
            }
        }

        DiscoveryResult<TransformServerDetail> srvsResult = finder.getDetails(refsResult.getData(), progressAdapter);
        // Errors from the details stage are not examined, so any empty outcome gets this one
        // generic message.
        if(srvsResult.getData() == null || srvsResult.getData().length == 0){
            throw new DiscoveryException("No transform servers could be contacted");
        }

        DiscoveryResult<TransformServerListing> result = finder.listTransforms(srvsResult.getData(), progressAdapter);
        TransformServerListing[] listings = result.getData();
        if(listings == null || listings.length == 0){
            throw new DiscoveryException("No transform servers could be contacted");
        }
        ph.progress("Updating transforms and entities...");
        try {
            TransformUpdater updater = TransformUpdater.getDefault();
            // Removal runs before updateServers and update, all on the same listings array.
            if(remove){
                updater.removeMissing(listings);
            }
            updater.updateServers(listings);
            // Wraps the listings alone and carries no errors. It is built before update runs, so
            // an IOException from update discards it.
            DiscoveryResult<TransformServerListing> updResult = new DiscoveryResult<TransformServerListing>(listings);
            updater.update(hubItem, listings, DiscoveryMergingRules.getDefault());
            return updResult;
        } catch (IOException ex) {
            throw new DiscoveryException(ex);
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
    protected void pass(WizardDescriptor wd, UpdateResultPanel resultPane, DiscoveryResult<TransformServerListing> otResult) {
        TransformServerListing[] data = otResult.getData();
        UpdateResultText resultText = new UpdateResultText();
        resultPane.setText(resultText.get(data));
        // The panel receives the duplicates grouped by hub rather than per listing.
        resultPane.setDuplicateTransforms(getDuplicateTransforms(data));
        wd.putProperty("success", Boolean.TRUE);
    }

    @Override
    protected void fail(FailurePanel failPane, Exception error) {
        // A null error reaches setError as null, which hides the panel's error label.
        if(error == null){
            failPane.setError(null);
        }else{
            failPane.setError(error.getMessage());
        }
    }

    @Override
    public boolean canBack() {
        return false;
    }

    /**
     * Inverts each listing's transform-to-hub duplicate map into hub-to-transforms and merges the
     * results across listings. For example, listing A with {t1→h1} and listing B with {t2→h1,
     * t3→h2} give {h1:{t1,t2}, h2:{t3}}. Each getDuplicateTransforms result must be non-null. An
     * empty listings array gives an empty map.
     */
    private Map<HubSeedDescriptor, Set<TransformDescriptor>> getDuplicateTransforms(TransformServerListing[] listings) {
        Map<HubSeedDescriptor, Set<TransformDescriptor>> duplicates = new HashMap<HubSeedDescriptor, Set<TransformDescriptor>>();
        for (TransformServerListing listing : listings) {
            Map<TransformDescriptor, HubSeedDescriptor> dups = listing.getDuplicateTransforms();
            for (Map.Entry<TransformDescriptor,HubSeedDescriptor> dupEntry : dups.entrySet()) {
                TransformDescriptor dupTransform = dupEntry.getKey();
                HubSeedDescriptor dupServer = dupEntry.getValue();
                Set<TransformDescriptor> serverDups = duplicates.get(dupServer);
                // Creates the set the first time a hub is seen. Later entries for that hub add to
                // the same set, and repeats of a transform are kept once.
                if(serverDups == null){
                    serverDups = new HashSet<TransformDescriptor>();
                    duplicates.put(dupServer, serverDups);
                }
                serverDups.add(dupTransform);
            }
        }
        return duplicates;
    }

    
}
