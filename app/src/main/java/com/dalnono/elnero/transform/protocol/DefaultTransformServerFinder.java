/*
 * Discovers transform servers from seeds and converts the outcome into the discovery module's own
 * types. findServers turns the seeds into DiscoveryServer objects and runs DiscoveryStrategy with
 * the TransformSourceFactory found through Lookup. It relays the strategy's progress messages to
 * the callback and maps each discovered application descriptor to a TransformServerDetail.
 * getDetails makes no further lookup and hands the references back as details.
 */
package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.ProgressCallback;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerFinder;
import com.dalnono.elnero.transform.discovery.TransformServerReference;
import com.dalnono.elnero.transform.protocol.api.DiscoveryServer;
import com.dalnono.elnero.transform.protocol.api.DiscoveryStrategy;
import com.dalnono.elnero.transform.protocol.api.ProgressListener;
import com.dalnono.elnero.transform.protocol.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.api.TransformSourceFactory;
import com.dalnono.elnero.util.FastURL;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class DefaultTransformServerFinder extends TransformServerFinder {
    @Override
    public DiscoveryResult<TransformServerReference> findServers(final TransformSeed[] seeds, final ProgressCallback cb) throws DiscoveryException {
        final DiscoveryStrategy strategy = new DiscoveryStrategy();

        final TransformSourceFactory factory = Lookup.getDefault().lookup(TransformSourceFactory.class);
        
        // cb may be null, in which case the listener drops messages.
        ProgressListener progressListener = event -> {
            if (cb != null)
            cb.progress(event.getMessage());
        };
        
        strategy.addProgressListener(progressListener);
        try {
            com.dalnono.elnero.transform.protocol.api.DiscoveryResult result =
                    strategy.doDiscovery(factory, translate(seeds));
            return translate(result);
        }
        finally {
            // Removed in finally, so the strategy stops reporting to this callback whether
            // discovery returns or throws.
            strategy.removeProgressListener(progressListener);
        }
    }

    /**
     * A seed whose URL fails to convert is logged and dropped. It is absent from the list passed
     * to discovery and does not appear among the returned errors.
     */
    private static Collection<DiscoveryServer> translate(final TransformSeed[] seeds) {
        final LinkedList<DiscoveryServer> serversList = new LinkedList<>();
        for (final TransformSeed seed : seeds) {
            try {
                final DiscoveryServer dserver = new DiscoveryServer(seed.getUrl().getURL(), seed.getName());
                serversList.add(dserver);
            } catch (final MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return serversList;
    }

    @Override
    public DiscoveryResult<TransformServerDetail> getDetails(final TransformServerReference[] references, final ProgressCallback cb) throws DiscoveryException {
        // Only a cast: the array's runtime type must be TransformServerDetail[], or a
        // ClassCastException is thrown.
        return new DiscoveryResult<>((TransformServerDetail[]) references);
    }
    
    private static DiscoveryResult<TransformServerReference> translate(final com.dalnono.elnero.transform.protocol.api.DiscoveryResult result) {
        final List<TransformServerDetail> details = new ArrayList<>();
        for (final TransformApplicationDescriptor desc : result.getApplications()) {
            try {
                final FastURL baseUrl = new FastURL(desc.getUrl());
                FastURL v3Url = null;
                if (desc.getV3Url() != null) {
                    v3Url = new FastURL(desc.getV3Url());
                    // The returned URL is unused; the call lets a MalformedURLException surface
                    // inside this try, so a bad descriptor goes to the errors instead of becoming
                    // a detail.
                    v3Url.getURL();
                }
                baseUrl.getURL();
                final TransformServerDetail detail = new TransformServerDetail(desc.getSeedUrl(), baseUrl, v3Url, desc.getName(), desc.getProtocolVersion(), desc.getDisclaimer());
                // Servers that require a key get License authentication, all others MAC.
                if (desc.requiresKey()) {
                    detail.setAuthentication(TransformServerAuthentication.License);
                } else {
                    detail.setAuthentication(TransformServerAuthentication.MAC);
                }
                detail.setOverwriteConfig(desc.isOverwriteConfig());
                details.add(detail);
            } catch (final MalformedURLException ex) {
                // Conversion failures join the strategy's own error list, so the returned errors
                // hold both kinds.
                result.getErrors().add(ex);
            }
        }

        return new DiscoveryResult<>(
                details.toArray(new TransformServerDetail[details.size()]),
                result.getErrors().toArray(new Exception[result.getErrors().size()])
        );
    }
}
