/*
 * Imitates transform-server discovery without contacting anything. Each of the three steps reports
 * progress for every input item, pauses one second per item, and then returns the same two fixed
 * servers on example hosts. The output does not depend on the inputs. The steps follow
 * TransformFinder's chain: find server references, fetch their details, then list their
 * transforms.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.ProgressCallback;
import com.dalnono.elnero.transform.discovery.TransformFinder;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerReference;

import java.net.MalformedURLException;
import java.net.URL;

public class DummyTransformFinder extends TransformFinder {
    @Override
    public DiscoveryResult<TransformServerReference> findServers(TransformSeed[] seeds, ProgressCallback callback) throws DiscoveryException {
        for (TransformSeed seed : seeds) {
            progress("Contacting " + seed.getUrl(), callback);
            sleep(1000);
        }

        return new DiscoveryResult<TransformServerReference>(
                new TransformServerReference(getUrl("http://server1.example")),
                new TransformServerReference(getUrl("http://server2.example")));
    }

    /**
     * Turns MalformedURLException into DiscoveryException so that callers handle only one checked
     * exception type.
     */
    private static URL getUrl(String str) throws DiscoveryException{
        try {
            return new URL(str);
        } catch (MalformedURLException ex) {
            throw new DiscoveryException(ex);
        }
    }

    /**
     * An interrupt during the pause surfaces to the caller as a DiscoveryException.
     */
    private static void sleep(int ms) throws DiscoveryException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new DiscoveryException(ex);
        }
    }

    /**
     * The callback is optional; when it is null, no progress is reported.
     */
    private static void progress(String message, ProgressCallback callback) {
        if(callback != null) {
            callback.progress(message);
        }
    }

    @Override
    public DiscoveryResult<TransformServerDetail> getDetails(TransformServerReference[] references, ProgressCallback callback) throws DiscoveryException {
        for (TransformServerReference reference : references) {
            progress("Getting detail " + reference.getBaseUrl(), callback);
            sleep(1000);
        }

        // Both details carry the same display name and protocol version V2_0.
        return new DiscoveryResult<TransformServerDetail>(
                new TransformServerDetail(getUrl("http://server1.example"), "Test 1", ProtocolVersion.V2_0),
                new TransformServerDetail(getUrl("http://server2.example"), "Test 1", ProtocolVersion.V2_0));
    }

    @Override
    public DiscoveryResult<TransformServerListing> listTransforms(TransformServerDetail[] details, ProgressCallback callback) throws DiscoveryException {
        // The loop variable is declared as TransformServerReference, which the language allows
        // only because TransformServerDetail is assignable to it.
        for (TransformServerReference reference : details) {
            progress("listing transforms " + reference.getBaseUrl(), callback);
            sleep(1000);
        }
        return new DiscoveryResult<TransformServerListing>(
                new TransformServerListing(getUrl("http://server1.example"), "Test 1", ProtocolVersion.V2_0),
                new TransformServerListing(getUrl("http://server2.example"), "Test 1", ProtocolVersion.V2_0));
    }
    
}
