/*
 * Builds a Smack XMPPConnection, not yet connected, from the session's service, server and
 * PortInfo. It picks an HTTP proxy from the NetworkSettings for the server, falling back to
 * Smack's default proxy. It then chooses one of three configurations: a BOSH tunnel, a service
 * name only, or an explicit host and port. Every connection gets the same settings: TLS enabled,
 * SASL on, automatic reconnection and roster loading at login off.
 */
package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.xmpp.bosh.BoshConfiguration;
import com.dalnono.elnero.collab.ui.PortInfo;
import com.dalnono.elnero.util.NormalException;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.netbeans.api.keyring.Keyring;
import org.openide.util.NetworkSettings;

public class XMPPConnectionFactory
{
    public static XMPPConnection create(CollaborationSessionInfo info) throws URISyntaxException
    {
        return create(info.getService(), info.getServer(), info.getPortInfo(), info.isDebugSession());
    }

    public static XMPPConnection create(String service, String server, PortInfo portInfo, boolean debug) throws URISyntaxException
    {
        // A null result, when no proxy host is configured or its port is not a number, falls back
        // to Smack's default proxy.
        ProxyInfo proxy = getHttpProxyInfo(server);
        if(proxy == null)
            proxy = ProxyInfo.forDefaultProxy();

        boolean httpTunnel = portInfo.isBind();
        int port = portInfo.getSelectedPort();
        ConnectionConfiguration config;
        if(httpTunnel)
        {
            // The BOSH tunnel connects to the server and port directly, using HTTPS when
            // isHttpsBind is set.
            config = new BoshConfiguration(server, port, proxy, portInfo.isHttpsBind());
        }
        else if(portInfo.isAuto())
        {
            // In auto mode only the service name is given, so Smack decides which host and port to
            // use.
            config = new ConnectionConfiguration(service, proxy);
        }
        else
        {
            config = new ConnectionConfiguration(server, port, service, proxy);
        }

        // Stream compression is turned on only for direct socket connections, never for the HTTP
        // tunnel.
        config.setCompressionEnabled(!httpTunnel);
        config.setDebuggerEnabled(debug);
        config.setReconnectionAllowed(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // An SSL socket factory is set for direct SSL ports and for HTTPS tunnels alike.
        if(portInfo.isSsl() || portInfo.isHttpsBind())
        {
            config.setSocketFactory(SSLSocketFactory.getDefault());
        }
        config.setSASLAuthenticationEnabled(true);
        config.setRosterLoadedAtLogin(false);
        
        return new XMPPConnection(config);
    }

    private static ProxyInfo getHttpProxyInfo(String server)
    {
        ProxyInfo proxy = null;

        // Proxy settings are looked up as though the server were reached over plain HTTP.
        URI hostUri = URI.create("http://" + server);
        String proxyHost = NetworkSettings.getProxyHost(hostUri);
        if(proxyHost != null && !proxyHost.isEmpty())
        {
            String proxyPortStr = NetworkSettings.getProxyPort(hostUri);
            try
            {
                int proxyPort = Integer.parseInt(proxyPortStr);

                // These stay empty when no proxy user is configured or no password is stored.
                String username = "";
                String password = "";

                String authUser = NetworkSettings.getAuthenticationUsername(hostUri);
                if(authUser != null)
                {
                    username = authUser;
                    String passKey = NetworkSettings.getKeyForAuthenticationPassword(hostUri);
                    if(passKey != null)
                    {
                        // The proxy password is read from the Keyring under the key that
                        // NetworkSettings gives; a null result leaves the password empty.
                        char[] pass = Keyring.read(passKey);
                        if(pass != null)
                        {
                            password = String.valueOf(pass);
                        }
                    }
                }

                proxy = ProxyInfo.forHttpProxy(proxyHost, proxyPort, username, password);
            }
            catch (NumberFormatException ex)
            {
                // A port that does not parse is logged, and this method then returns null.
                NormalException.logStackTrace(ex);
            }
        }

        return proxy;
    }
}
