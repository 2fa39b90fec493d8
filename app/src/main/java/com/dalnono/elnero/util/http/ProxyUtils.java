package com.dalnono.elnero.util.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeListener;

import org.netbeans.core.ProxySettings;
import org.openide.util.NbPreferences;

public class ProxyUtils {

    private static final Logger LOG = Logger.getLogger(ProxyUtils.class.getName());

    /**
     * Separates entries in the host list that isNonProxy splits up; view2code converts the ", "
     * separated display form into this form.
     */
    private static final String NON_PROXY_HOSTS_DELIMITER = "|";

    /**
     * Intended to add a listener for network proxy changes; currently does
     * nothing.
     *
     * @param listener the listener
     */
    public static void addPreferenceChangeListener(PreferenceChangeListener listener) {
    }

    /**
     * Get the proxy URL to use for the given connection.
     * @param connectionUri the URI to connect to
     * @return the proxy URL, or null when no supported proxy applies
     */
    public static String getProxyUrl(String connectionUri) {
        // Stays null unless the manual-proxy branch finds a proxy, so every unsupported or invalid
        // type returns null after its log line.
        String proxyUrl = null;

        // Only a manually set proxy can produce a URL.
        int proxyType = ProxySettings.getProxyType();

        switch (proxyType) {
            case ProxySettings.DIRECT_CONNECTION:
                LOG.log(Level.INFO, "Direct connection - No proxy is being used");
                break;

            case ProxySettings.AUTO_DETECT_PROXY:
                LOG.log(Level.WARNING, "Auto-detect proxy is being used - Not supported at present");
                break;

            case ProxySettings.MANUAL_SET_PROXY:
                LOG.log(Level.INFO, "Manual set proxy is being used");
                if (useAuthentication()) {
                    LOG.log(Level.WARNING, "Manual set proxy is being used, but explicit proxy authentication is not supported at present");
                } else {
                    String host = ProxySettings.getHttpHost();
                    String port = ProxySettings.getHttpPort();

                    String httpsHost = ProxySettings.getHttpsHost();
                    String httpsPort = ProxySettings.getHttpsPort();

                    String nonProxyHosts = ProxySettings.getNonProxyHosts();

                    String socksHost = ProxySettings.getSocksHost();
                    String socksPort = ProxySettings.getSocksPort();

                    // Because && binds tighter than ||, the selector path runs in three cases: all
                    // protocols share one proxy, no SOCKS host is set, or the SOCKS host equals
                    // both the HTTP and the HTTPS host. For example, HTTP and HTTPS on proxy.local
                    // with SOCKS on socks.local falls through to the SOCKS warning.
                    if (ProxySettings.useProxyAllProtocols()
                            || socksHost == null
                            || socksHost.isEmpty()
                            || socksHost.equals(host) && socksHost.equals(httpsHost)) {

                        // The platform's ProxySettings has no accessor for this setting; it is read from its preferences.
                        boolean preferHttp = NbPreferences.forModule(ProxySettings.class).getBoolean("preferHttpProxyForElneroIdRequests", false);

                        try {
                            // Building a URL first means a malformed target or unknown protocol
                            // throws into the outer catch and the method returns null.
                            URL testingUrl = new URL(connectionUri);
                            String testingHost = testingUrl.getHost();
                            String proxyHost = null;
                            String proxyPortString = null;
                            String manualProxyUrl = null;
                            if (preferHttp) {
                                LOG.log(Level.INFO, "Preference for http for Elnero ID auth requests is set");
                            } else {
                                LOG.log(Level.INFO, "Preference for http for Elnero ID auth requests NOT set");
                            }
                            
                            // The proxy comes from the default ProxySelector's choice for this
                            // URI, not straight from the settings. A null result means the
                            // selector offered a direct connection, a SOCKS proxy or nothing.
                            proxyUrl = getAnalyzedProxyUrl(connectionUri);

                            if (proxyUrl != null) {
                                LOG.log(Level.INFO, "proxyUrl (a) = {0}", proxyUrl);

                                boolean isHttps = testingUrl.getProtocol().equals("https") && !preferHttp;
                                proxyHost = ProxySettings.getHttpHost();
                                proxyPortString = ProxySettings.getHttpPort();

                                try {
                                    // A non-numeric HTTP port only skips adding a scheme; the proxy
                                    // found by the selector is kept.
                                    int proxyPort = Integer.parseInt(proxyPortString);
                                    // Parsing normalises the port before comparison. For example,
                                    // host proxy.local with a port setting of "08080" gives
                                    // "proxy.local:8080", which equals the selector's string for
                                    // the same proxy.
                                    manualProxyUrl = proxyHost + ":" + proxyPort;
                                    
                                    // Only the manually configured HTTP proxy gets an explicit scheme
                                    if (proxyUrl.equals(manualProxyUrl)) {
                                        URI proxyUri = URI.create("http://"+proxyUrl);
                                        proxyUrl  = proxyUri.toString();
                                        LOG.log(Level.INFO, "proxyUrl (b) = {0}", proxyUrl);
                                    } 
                                } catch (NumberFormatException nfe) {
                                    LOG.log(Level.INFO, "proxyUrl (c) = {0}", proxyUrl);
                                } catch (Exception ex) {
                                    // A failure here other than a bad port discards the selector's
                                    // answer, so the method returns null.
                                    Proxy testingProxy = Proxy.NO_PROXY;
                                    proxyUrl = null;
                                    LOG.log(Level.INFO, "proxyUrl (c) = {0}", proxyUrl);
                                    LOG.log(Level.WARNING, ex.getMessage(), ex);
                                }
                            }
                        } catch (Exception | AssertionError ex) {
                            // AssertionError is caught as well as exceptions, so an assertion
                            // failure while resolving the proxy yields null instead of propagating
                            // to the caller.
                            Proxy testingProxy = Proxy.NO_PROXY;
                            proxyUrl = null;
                            LOG.log(Level.INFO, "proxyUrl (d) = {0}", proxyUrl);
                            LOG.log(Level.WARNING, ex.getMessage(), ex);
                        }
                    } else {
                        LOG.log(Level.WARNING, "Manual set proxy is being used, but socks proxy is not supported at present");
                    }

                }
                break;

            case ProxySettings.AUTO_DETECT_PAC:
                LOG.log(Level.WARNING, "Auto-detect PAC - Not supported at present");
                break;

            case ProxySettings.MANUAL_SET_PAC:
                LOG.log(Level.WARNING, "Manual set PAC - Not supported at present");
                break;

            default:
                LOG.log(Level.WARNING, "Invalid proxy type: {0}", proxyType);
                break;
        }

        LOG.log(Level.INFO, "proxyUrl (e) = {0}", proxyUrl);

        return proxyUrl;
    }

    /**
     * Compares the host against each "|" separated entry with String.equals, so matching is exact
     * and case-sensitive with no wildcards. For example, "a.local" matches "b.local|a.local" but
     * not "*.local". A null host or a null list gives false.
     */
    private static boolean isNonProxy(String host, String nonProxyHosts) {
        boolean isNonProxy = false;
        if (host != null && nonProxyHosts != null) {
            StringTokenizer st = new StringTokenizer(nonProxyHosts, NON_PROXY_HOSTS_DELIMITER, false);
            while (st.hasMoreTokens()) {
                if (st.nextToken().equals(host)) {
                    isNonProxy = true;
                    break;
                }
            }
        }
        return isNonProxy;
    }

    private static String view2code(String view) {
        // For example, "a.local, b.local" becomes "a.local|b.local". A comma not followed by a
        // space is left as it is.
        return view == null ? view : view.replace(", ", NON_PROXY_HOSTS_DELIMITER);
    }
    
     /**
      * A malformed URI throws URISyntaxException, which the caller's catch turns into null.
      * getHostString returns the host as it was given, without a reverse DNS lookup.
      */
     private static String getAnalyzedProxyUrl(String connectionUri) throws URISyntaxException {
        URI uri = new URI(connectionUri);
        InetSocketAddress sa = analyzeProxy(uri);

        String hostnameString = sa == null ? null : sa.getHostString();
        String portString = sa == null ? null : Integer.toString(sa.getPort());

        String proxyUrl = null;
        // A null address from analyzeProxy, or one whose host string is empty, logs "No proxy
        // configured" and returns null.
        if (hostnameString != null && !hostnameString.isEmpty() && portString != null && !portString.isEmpty()) {
            try {
                Integer.valueOf(portString);
                proxyUrl = hostnameString + ":" + portString;
            } catch (NumberFormatException nfe) {
                LOG.log(Level.WARNING, nfe.getMessage(), nfe);
            }
        } else {
            LOG.log(Level.INFO, "No proxy configured");
        }
        return proxyUrl;
    }

    private static InetSocketAddress analyzeProxy(URI uri) {
        // Only the first proxy the selector lists is considered. DIRECT, SOCKS, a non-socket
        // address or an empty list all give null, so only an HTTP proxy with an InetSocketAddress
        // produces a result.
        List<Proxy> proxies = ProxySelector.getDefault().select(uri);

        InetSocketAddress sa = null;
        if (!proxies.isEmpty()) {
            Proxy p = proxies.get(0);
            if (Proxy.Type.DIRECT == p.type() || Proxy.Type.SOCKS == p.type()) {
                sa = null;
            } else if (p.address() instanceof InetSocketAddress) {
                sa = (InetSocketAddress) p.address();
            } else {
                sa = null;
            }
        }
        return sa;
    }

    private static boolean useAuthentication() {
        return ProxySettings.useAuthentication();
    }

}
