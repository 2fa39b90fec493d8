/*
 * Holds connection settings for XMPP over BOSH: host, port, scheme and bind path, with a URI
 * rebuilt from them whenever the path changes. getSocketFactory passes this configuration to a
 * BoshSocketFactory, which builds each socket from the URI, service name, proxy and HTTPS flag.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.SocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.proxy.ProxyInfo;

public class BoshConfiguration extends ConnectionConfiguration {
    private final int _port;
    private final boolean _isHttps;
    private final String _host;
    private final String _protocol;
    /**
     * buildURI forces the path to begin and end with a slash before it is used.
     */
    private String _path = "/http-bind/";
    private URI _uri;
    
    public BoshConfiguration(String host, int port, ProxyInfo proxyInfo, boolean isHttps) throws URISyntaxException {
        super(host, port, proxyInfo);
        
        _port = port;
        _host = host;

        _isHttps = isHttps;
        
        _protocol = (isHttps ? "https" : "http");
        buildURI();
    }
    
    private void buildURI() throws URISyntaxException {
        if(!_path.startsWith("/")) {
            setPath('/' + getPath());
        }
        if(!_path.endsWith("/")) {
            setPath(getPath() + '/');
        }
        
        String uri = String.format("%s://%s%s%s", _protocol, _host, _port == 80 ? "" : (":" + _port), getPath());
        _uri = new URI(uri);
    }

    public URI getURI() {
        return _uri;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) throws URISyntaxException {
        // A null path becomes "", which buildURI then turns into "/".
        if(path == null) {
            path = "";
        }
        _path = path;
        buildURI();
    }

    public ProxyInfo getProxy() {
        return proxy;
    }

    public boolean isHttps() {
        return _isHttps;
    }

    @Override
    public SocketFactory getSocketFactory() {
        return new BoshSocketFactory(this);
    }

}
