/*
 * Holds what one server reported during discovery: the applications it offers and further servers
 * to query, under the server's name. DiscoveryStrategy adds the applications to its results and
 * queues each listed server.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.ArrayList;
import java.util.Collection;

public class DiscoveryInfo {
    private Collection<TransformApplicationDescriptor> _apps;
    private Collection<DiscoveryServer> _servers;
    private String _serverName;

    public DiscoveryInfo(String serverName){
        _serverName = serverName;
    }

    public Collection<TransformApplicationDescriptor> getApplications(){
        // Created on first call and returned live, so callers fill the info by adding to the
        // returned list.
        if(_apps == null)
            _apps = new ArrayList<TransformApplicationDescriptor>();
        
        return _apps;
    }
    
    public Collection<DiscoveryServer> getServers(){
        if(_servers == null)
            _servers = new ArrayList<DiscoveryServer>();
        
        return _servers;
    }
    
    public String getServerName() {
        return _serverName;
    }


}
