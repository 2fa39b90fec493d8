/*
 * Fetches a server's configuration archive through the version 2 proxy, writes it to a temporary
 * zip file and adds whatever each registered MtzDiscoveryProvider reads from it to the listing's
 * discovery item set. update picks the merging rules and builds a DiscoveryContext from the seed
 * URL before any download, so every provider reads with the same context. Exceptions are caught,
 * not thrown: a 404 for the _CONFIG command is logged as a warning, other errors as a stack trace,
 * and the temporary file is deleted in the finally block.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.transform.discovery.TransformServerListingProvider;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyFactory;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.NormalException;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;

public class MtzListingProvider extends TransformServerListingProvider {

    private static final Logger LOG = Logger.getLogger(MtzListingProvider.class.getName());

    /** The configuration archive is read with the version 2 _CONFIG command. */
    @Override
    public ProtocolVersion protocolVersion() {
        return ProtocolVersion.V2_0;
    }

    /**
     * Callers see no exception from the download or unpacking, since the try block catches every
     * Exception; a failed read leaves the listing's item set without additions from this server.
     */
    public void update(TransformServerDetail serverDetail, TransformServerListing listing) throws Exception {
        File tmpFile = null;
        FastURL mtzUrl = serverDetail.getBaseUrl();
        String source = mtzUrl.toString();

        String seedUrl = serverDetail.getSeedUrl();
        DiscoveryMergingRules rules = DiscoveryMergingRules.getDefault();
        boolean overwrite = serverDetail.isOverwriteConfig();
        // Lowercasing makes the host test case-insensitive, so "CDN.Vendor-One.example" passes the
        // endsWith check below.
        String host = mtzUrl.getURL().getHost().toLowerCase();
        // Only the vendor's own hosts may replace the existing configuration
        if(overwrite && (host.equals("vendor-one.example") || host.endsWith(".vendor-one.example") || 
            host.equals("vendor-two.example") || host.endsWith(".vendor-two.example"))){
            rules = new DiscoveryMergingRules.Replace();
        }
        
        // Rules are fixed here, so a Replace choice applies to every provider's read in the loop.
        DiscoveryContext ctx = new DiscoveryContext(seedUrl, rules);
        try {
            Proxy proxy = ProxyFactory.getDefault().createProxy(source);
            byte[] data = proxy.getMtzConfig();


            // Payloads of two bytes or fewer are skipped, so no temporary file is created and
            // nothing is added to the listing.
            if (data.length > 2) {
                tmpFile = File.createTempFile("mtz", null);
                FileUtils.writeByteArrayToFile(tmpFile, data);
                ZipFile zipFile = new ZipFile(tmpFile);
                ElneroArchiveReader mar = new ElneroArchiveReader(zipFile);
                // The listing's own set is filled in place; results that are equal under the set's
                // equality collapse into one entry.
                Set mtzDiscoveryItemsSet = listing.getMtzDiscoveryItems();

                Collection<MtzDiscoveryProvider> all = MtzDiscoveryProvider.getAll();
                for (MtzDiscoveryProvider mdp : all) {
                    mtzDiscoveryItemsSet.add(mdp.read(ctx, mar));
                }
            }
        }catch(Exception ex){
            System.out.println("source = " + source);
            boolean noConfig = logNoConfigFile(ex, source);
            if(!noConfig){
                NormalException.logStackTrace(ex);
            }
        } finally{
            if(tmpFile != null && tmpFile.exists()){
                tmpFile.delete();
            }
        }

    }

    /**
     * Returns true only for a ProxyException whose message names the _CONFIG command and whose
     * cause chain, checked at most seven levels deep, holds a 404 response message.
     */
    private boolean logNoConfigFile(Exception ex, String source) {
        boolean noConfig = false;
        try {
            if (ex instanceof ProxyException) {
                String exMsg = ex.getMessage();
                if (exMsg != null && exMsg.contains("?Command=_CONFIG")) {
                    Throwable t = ex.getCause();
                    // With the 404 on the third cause, the loop stops at i = 2 after logging; a
                    // 404 on an eighth cause is never seen.
                    for (int i = 0; t != null && i < 7; i++, t = t.getCause()) {
                        String msg = t.getMessage();
                        if(msg != null && msg.contains("Unexpected HTTP response: 404")) {
                            noConfig = true;
                            LOG.log(Level.WARNING, "No Configuration File Found (MTZ file): {0}", msg);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Any exception while inspecting the chain leaves this false, so the caller prints the
        // full stack trace instead.
        return noConfig;
    }
}
