/*
 * Converts a DiscoveryResponse message into the API-level DiscoveryInfo. translate creates the
 * result from the server name. It then fills the result's server and application collections in
 * place from the response's seed-server and transform-application lists, keeping their order. Each
 * element is mapped by a private translate overload that copies its fields one to one.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.transform.protocol.v2.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.v2.api.DiscoveryServer;
import com.dalnono.elnero.transform.protocol.v2.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.v2.messaging.DiscoveryResponse;

import java.util.ArrayList;
import java.util.Collection;

public class DiscoveryInfoTranslator
{
    public DiscoveryInfoTranslator()
    {
    }

    /**
     * The response and both of its lists must be non-null, since the lists are iterated directly.
     * An empty list just leaves the matching collection empty.
     */
    public DiscoveryInfo translate(DiscoveryResponse response)
    {
        DiscoveryInfo discoveryInfo = new DiscoveryInfo(response.getServerName());
        addServers(discoveryInfo.getServers(), response.getSeedServers());
        addApplications(discoveryInfo.getApplications(), response.getTransformApplications());
        return discoveryInfo;
    }

    private void addApplications(Collection<TransformApplicationDescriptor> applications, ArrayList<DiscoveryResponse.TransformApplicationDescriptor> transformApplications)
    {
        for (DiscoveryResponse.TransformApplicationDescriptor application : transformApplications)
        {
            applications.add(translate(application));
        }
    }

    private TransformApplicationDescriptor translate(DiscoveryResponse.TransformApplicationDescriptor application)
    {
        // Name and URL are passed to the constructor. The key requirement and registration URL are
        // then set afterwards, copied unchanged.
        TransformApplicationDescriptor result = new TransformApplicationDescriptor(application.getName(), application.getUrl());
        result.setRequiresKey(application.getRequiresKey());
        result.setRegistrationUrl(application.getRegistrationUrl());
        return result;
    }

    private void addServers(Collection<DiscoveryServer> servers, ArrayList<DiscoveryResponse.SeedServerDescriptor> seedServers)
    {
        for (DiscoveryResponse.SeedServerDescriptor seedServer : seedServers)
        {
            servers.add(translate(seedServer));
        }
    }

    private DiscoveryServer translate(DiscoveryResponse.SeedServerDescriptor seedServer)
    {
        // Only the URL is carried over to the new server object.
        DiscoveryServer discoveryServer = new DiscoveryServer();
        discoveryServer.setUrl(seedServer.getUrl());
        return discoveryServer;
    }
}
