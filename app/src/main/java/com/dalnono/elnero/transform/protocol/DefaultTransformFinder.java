/*
 * Queries several transform servers in parallel and gathers what each one offers into one listing
 * per server. listTransforms gives each distinct server URL its own worker task. The task picks
 * protocol V3 or V2, fetches the transform list, then fills the listing through attachWebServices,
 * attachTransformsEntitiesSets and every registered TransformServerListingProvider. Listings and
 * errors are shared with the worker threads, and the caller waits for all workers before building
 * the result. A failure on one server is recorded in errors without stopping the others.
 */
package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.ProgressCallback;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerListingProvider;
import com.dalnono.elnero.transform.protocol.api.EntitySpecTranslator;
import com.dalnono.elnero.transform.protocol.api.OAuthAuthenticatorInfo;
import com.dalnono.elnero.transform.protocol.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.api.TransformDiscoverySettings;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.api.TransformSourceFactory;
import com.dalnono.elnero.transform.protocol.api.TransformTranslator;
import com.dalnono.elnero.transform.protocol.v2api.V2TransformSetRepository;
import com.dalnono.elnero.transform.protocol.v2api.WebServiceTranslator;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.NamedThreadFactory;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.SlownessDetector;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class DefaultTransformFinder extends TransformFinder {
    private static final Logger LOG = Logger.getLogger(DefaultTransformFinder.class.getName());

    @Override
    public DiscoveryResult<TransformServerListing> listTransforms(final TransformServerDetail[] references, final ProgressCallback cb) throws DiscoveryException {
        // Worker threads append failures here while the loop thread appends listings, so both
        // lists are synchronized wrappers.
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());
        final List<TransformServerListing> listings = Collections.synchronizedList(new ArrayList<TransformServerListing>());
        
        try {
            // Turned off for the whole discovery and turned back on in the finally block, so it is
            // restored even if submitting or waiting throws.
            SlownessDetector.setEnabled(false);

            // One thread per reference, so all servers are queried at once; at least one thread
            // is created so an empty references array yields an empty result.
            ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, references.length), new NamedThreadFactory("Transform Discovery"));
            final Set<String> found = Collections.synchronizedSet(new HashSet<String>());
            for (final TransformServerDetail ref : references) {
                final TransformServerListing listing = new TransformServerListing(ref);
                
                // The V3 URL wins when present, otherwise the base URL is used; the task below
                // applies the same test to choose the protocol.
                FastURL serverUrl = ref.getV3Url();
                if(serverUrl == null) {
                    serverUrl = ref.getBaseUrl();
                }
                
                // each server URL is only queried once
                final String serverUrlString = serverUrl.toString();
                // found.add returns false for a URL already seen, so a second reference to the
                // same server gets no task and no listing.
                if (serverUrlString == null || !found.add(serverUrlString)) {
                    continue;
                }
                
                Runnable runnable = () -> {
                    // A reference with a V3 URL is queried as V3_0, one without as V2_0.
                    final ProtocolVersion protocolVersion = ref.getV3Url() == null ? ProtocolVersion.V2_0 : ProtocolVersion.V3_0;
                    TransformSource api = Lookup.getDefault().lookup(TransformSourceFactory.class).get(protocolVersion);
                    if (cb != null) {
                        cb.progress("Getting transforms for " + serverUrlString);
                    }
                    try {
                        TransformListInfo listResponse = api.getTransforms(serverUrlString, TransformDiscoverySettings.getDiscoveryTimeout());
                        
                        LOG.log(Level.FINE, "Discovered: {0}", listResponse);

                        // Web services are attached first, then transforms, sets and entities; the
                        // providers run last, so they see the listing already filled from the
                        // server's response.
                        attachWebServices(listing, listResponse);
                        attachTransformsEntitiesSets(listing, listResponse, protocolVersion);

                        for (TransformServerListingProvider provider : TransformServerListingProvider.getAll()) {
                            provider.update(ref, listing);
                        }
                    }
                    catch (Exception ex) {
                        NormalException.logStackTrace(ex);
                        // Any exception from fetching, translating or a provider ends this
                        // server's task, and the listing keeps whatever was attached before the
                        // failure.
                        errors.add(ex);
                    }
                };
                executor.submit(runnable);
                // Added before its task has run, so a listing whose task fails still appears in
                // the result; the worker fills this same object later, which is why the arrays are
                // built only after the executor has been waited on.
                listings.add(listing);
            }

            executor.shutdown();
            try {
                // Waits up to one hour and ignores the boolean result; on interrupt the flag is
                // restored, and either way the result is built from what has been gathered so far.
                executor.awaitTermination(1, TimeUnit.HOURS);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        finally {
            SlownessDetector.setEnabled(true);
        }
        
        return new DiscoveryResult<TransformServerListing>(
                listings.toArray(new TransformServerListing[listings.size()]), 
                errors.toArray(new Exception[errors.size()]));
    }

    /**
     * Each OAuth authenticator becomes a map of web services that is merged into the listing's
     * public web services. Because putAll is used, a key produced by a later authenticator
     * replaces the same key from an earlier one. An empty authenticator list leaves the map
     * untouched.
     */
    private void attachWebServices(final TransformServerListing listing, final TransformListInfo listInfo) {
        final WebServiceTranslator webServiceTranslator = new WebServiceTranslator();
        final List<OAuthAuthenticatorInfo> authenticators = listInfo.getOAuthAuthenticators();
        final Map targetWebServices = listing.getPublicWebServices();

        for (OAuthAuthenticatorInfo authenticator : authenticators) {
            Map webService = webServiceTranslator.translate(authenticator);
            targetWebServices.putAll(webService);
        }
    }

    /**
     * The translator is built over the repository's sets. For each transform, the translated
     * transform, all of those sets and the transform's entities are added to the listing. With no
     * transforms nothing is added, not even the sets.
     */
    private void attachTransformsEntitiesSets(final TransformServerListing listing, final TransformListInfo listInfo, final ProtocolVersion proto) {
        V2TransformSetRepository repository = new V2TransformSetRepository();
        final TransformTranslator transformTranslator = TransformTranslatorFactory.getDefault().get(proto, repository.allSets());
        List<TransformInfo> transforms = listInfo.getTransforms();
        for (TransformInfo info : transforms) {
            try {
                // getURL is evaluated before translate, so a malformed base URL throws before any
                // of the three adds; since every transform uses the same base URL, each one is
                // then skipped in turn.
                listing.getTransforms().add(transformTranslator.translate(info, listing.getBaseUrl().getURL()));
                listing.getSets().addAll(repository.allSets());
                EntitySpecTranslator specTranslator = EntitySpecTranslatorFactory.get(proto);
                listing.getEntities().addAll(specTranslator.getEntities(info));
            }
            catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
