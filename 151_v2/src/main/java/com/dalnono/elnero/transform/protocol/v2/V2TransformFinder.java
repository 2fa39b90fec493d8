/*
 * Implements the three discovery stages for V2 servers by delegating to the V2 API and converting
 * its results into the client's discovery types. findServers runs a DiscoveryStrategy over the
 * seeds and turns each application into a TransformServerDetail. getDetails hands those back
 * unchanged, since they are already details. listTransforms then queries each server and fills a
 * listing with translated descriptors, sets and entities. Malformed URLs and failed lookups are
 * gathered as errors in the returned result instead of ending the run.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.ProgressCallback;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.protocol.v2.api.DiscoveryServer;
import com.dalnono.elnero.transform.protocol.v2.api.DiscoveryStrategy;
import com.dalnono.elnero.transform.protocol.v2.api.ProgressEvent;
import com.dalnono.elnero.transform.protocol.v2.api.ProgressListener;
import com.dalnono.elnero.transform.protocol.v2.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.v2.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.v2.api.TransformInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads all available transforms from a V2 server.
 *
 */
public class V2TransformFinder extends TransformFinder {

    @Override
    public DiscoveryResult<TransformServerReference> findServers(TransformSeed[] seeds, final ProgressCallback cb) throws DiscoveryException {
        DiscoveryStrategy strategy = new DiscoveryStrategy();
        V2TransformSource src = new V2TransformSource();
        // Forwards strategy progress messages to the callback; when cb is null, events are
        // dropped.
        ProgressListener pl = new ProgressListener() {
            @Override
            public void handleProgress(ProgressEvent pe) {
                if(cb != null) {
                    cb.progress(pe.getMessage());
                }

            }
        };
        strategy.addProgressListener(pl);
        
        // The finally block removes the listener even when discovery throws, so the strategy keeps
        // no reference to cb afterwards.
        try {
            return translate(strategy.doDiscovery(src, translate(seeds)));
        } finally {
            strategy.removeProgressListener(pl);
        }
    }

    /**
     * A malformed application URL does not abort the conversion. The exception is appended to the
     * V2 result's own error list, which is then copied into the returned result along with the
     * details that did convert.
     */
    private static DiscoveryResult<TransformServerReference> translate(com.dalnono.elnero.transform.protocol.v2.api.DiscoveryResult v2Result) {
        ArrayList<TransformServerDetail> details = new ArrayList<TransformServerDetail>();
        for (TransformApplicationDescriptor app : v2Result.getApplications()) {
            try {
                TransformServerDetail detail = new TransformServerDetail(
                        new URL(app.getUrl()), app.getName(),
                        ProtocolVersion.V2_0);
                // Applications that require a key get license authentication; all others get MAC.
                if (app.requiresKey()) {
                    detail.setAuthentication(TransformServerAuthentication.License);
                } else {
                    detail.setAuthentication(TransformServerAuthentication.MAC);
                }
                details.add(detail);
            } catch (MalformedURLException ex) {
                v2Result.getErrors().add(ex);
            }
        }
        return new DiscoveryResult<TransformServerReference>(
                details.toArray(new TransformServerDetail[details.size()]),
                v2Result.getErrors().toArray(new Exception[v2Result.getErrors().size()]));
    }

    /**
     * Each seed becomes one DiscoveryServer with the seed's URL and name, kept in seed order.
     */
    private static Collection<DiscoveryServer> translate(TransformSeed[] seeds) {
        LinkedList<DiscoveryServer> servers = new LinkedList<DiscoveryServer>();
        for (TransformSeed seed : seeds) {
            servers.add(new DiscoveryServer(seed.getUrl(), seed.getName()));
        }
        return servers;
    }

    @Override
    public DiscoveryResult<TransformServerDetail> getDetails(TransformServerReference[] servers, ProgressCallback cb) throws DiscoveryException {
       // The cast requires the array's runtime type to be TransformServerDetail[], as findServers
       // produces. A plain TransformServerReference[] would throw ClassCastException.
       return new DiscoveryResult<TransformServerDetail>((TransformServerDetail[]) servers);
    }

    @Override
    public DiscoveryResult<TransformServerListing> listTransforms(TransformServerDetail[] details, ProgressCallback cb) throws DiscoveryException {
        V2TransformSource src = new V2TransformSource();
        List<Exception> errors = new ArrayList<Exception>();
        List<TransformServerListing> listings = new ArrayList<TransformServerListing>();
        // Servers are queried one at a time. A TransformFindException for one server is recorded
        // and the loop moves on, so the result holds a listing for each server that answered and
        // an error for each that failed.
        for (TransformServerDetail detail : details) {
            if (cb != null) {
                cb.progress("Getting transforms for " + detail.getBaseUrl());
            }
            try {
                Collection<TransformInfo> tips = src.getTransforms(detail.getBaseUrl().toString());
                TransformServerListing listing = new TransformServerListing(detail);
                attachTransformsEntitiesSets(listing, tips);
                listings.add(listing);
            } catch (TransformFindException ex) {
                errors.add(ex);
            }
        }
        return new DiscoveryResult<TransformServerListing>(
                listings.toArray(new TransformServerListing[listings.size()]),
                errors.toArray(new Exception[errors.size()]));

    }

    private void attachTransformsEntitiesSets(TransformServerListing listing, Collection<TransformInfo> tips) {
        // A new repository is created per listing, so the sets are read from the config folder
        // again for each server.
        V2TransformSetRepository repo = new V2TransformSetRepository();
        TransformTranslator translator = new TransformTranslator(repo.allSets());
        for (TransformInfo transformInfo : tips) {
            listing.getTransforms().add(translator.translate(transformInfo, listing.getBaseUrl()));
            // Adds every repository set to the listing, not only the sets this transform belongs
            // to.
            listing.getSets().addAll(repo.allSets());
            listing.getEntities().addAll(EntitySpecTranslator.getEntities(transformInfo));
        }
    }


}
