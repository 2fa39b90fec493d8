/*
 * Builds a DiscoveryInfo from a discovery response. translate creates the info with the server
 * name, then fills its server and application collections through addServers and addApplications.
 * Each application descriptor gets the seed URL given to the constructor and is tagged as protocol
 * version 2.0, so a translator built for one seed URL stamps that URL on everything it translates.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.DiscoveryServer;
import com.dalnono.elnero.transform.protocol.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.DiscoveryResponse;

import java.util.ArrayList;
import java.util.Collection;

public class DiscoveryInfoTranslator {
    /**
     * Seed URL copied onto every translated application descriptor; it is fixed at construction.
     */
    private final String _seedUrl;

    public DiscoveryInfoTranslator(String seedUrl){
        _seedUrl = seedUrl;
    }

    public DiscoveryInfo translate(DiscoveryResponse response){
        DiscoveryInfo info = new DiscoveryInfo(response.getServerName());
        addServers(info.getServers(), response.getSeedServers());
        addApplications(info.getApplications(), response.getTransformApplications());
        return info;
    }

    private void addApplications(Collection<TransformApplicationDescriptor> applications, ArrayList<DiscoveryResponse.TransformApplicationDescriptor> transformApplications) {
        for(DiscoveryResponse.TransformApplicationDescriptor d : transformApplications){
            applications.add(translate(d));
        }
    }

    private TransformApplicationDescriptor translate(DiscoveryResponse.TransformApplicationDescriptor d) {
        // Name, URL, version and disclaimer come from the response entry, while the seed URL comes
        // from this translator and the protocol version is always V2_0, whatever the entry
        // reports.
        TransformApplicationDescriptor descriptor = new TransformApplicationDescriptor(d.getName(), d.getUrl(), _seedUrl, d.getVersion(), d.getDisclaimer(), ProtocolVersion.V2_0);
        descriptor.setRequiresKey(d.getRequiresKey());
        descriptor.setRegistrationUrl(d.getRegistrationUrl());
        descriptor.setOverwriteConfig(d.isOverwriteConfig());
        descriptor.setV3Url(d.getV3URL());
        return descriptor;
    }

    private void addServers(Collection<DiscoveryServer> servers, ArrayList<DiscoveryResponse.SeedServerDescriptor> seedServers) {
        for(DiscoveryResponse.SeedServerDescriptor d : seedServers){
            servers.add(translate(d));
        }
    }

    private DiscoveryServer translate(DiscoveryResponse.SeedServerDescriptor d) {
        // Only the URL of a seed server is carried over into the DiscoveryServer.
        DiscoveryServer server = new DiscoveryServer();
        server.setUrl(d.getUrl());
        return server;
    }
}
