/*
 * Maps the discovery message, an ElneroTransformDiscoveryMessage root, that lists transform
 * applications and optionally further seed servers, with the sending server's name in a source
 * attribute. The two nested descriptors map each list entry: seed servers carry only a URL, while
 * transform applications carry endpoint URLs, key and registration details, a disclaimer, a
 * version and a config overwrite flag. List getters create an empty list on first use, so callers
 * can add entries to a fresh message without setup.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ElneroTransformDiscoveryMessage", strict = false)
public class DiscoveryResponse extends ElneroMessage {

    /**
     * Keeps "Unknown" when the optional source attribute is absent from the XML.
     */
    private String _serverName = "Unknown";
    /**
     * Optional list; when absent it stays null until getSeedServers creates it.
     */
    @ElementList(name = "OtherSeedServers", type = SeedServerDescriptor.class, required = false)
    private ArrayList<SeedServerDescriptor> _seedServers;
    /**
     * required = true makes Simple XML reject a message whose TransformApplications element is
     * missing.
     */
    @ElementList(name = "TransformApplications", type = TransformApplicationDescriptor.class, required = true)
    private ArrayList<TransformApplicationDescriptor> _applications;

    @Attribute(name = "source", required = false)
    public String getServerName() {
        return _serverName;
    }

    @Attribute(name = "source", required = false)
    public void setServerName(String value) {
        _serverName = value;
    }

    /**
     * Creates and stores an empty list on first call and returns that same list, so entries added
     * through it are part of the message.
     */
    public ArrayList<SeedServerDescriptor> getSeedServers() {
        if (_seedServers == null) {
            _seedServers = new ArrayList<SeedServerDescriptor>();
        }
        return _seedServers;
    }

    /**
     * Same lazy creation as getSeedServers; returning the stored list lets callers populate it in
     * place.
     */
    public ArrayList<TransformApplicationDescriptor> getTransformApplications() {
        if (_applications == null) {
            _applications = new ArrayList<TransformApplicationDescriptor>();
        }
        return _applications;
    }

    @Root(name = "OtherSeedServer", strict = false)
    public static class SeedServerDescriptor {

        private URL _url;

        public SeedServerDescriptor() {
        }

        public SeedServerDescriptor(URL url) {
            setUrl(url);
        }

        /**
         * Parses the text with new URL, which throws MalformedURLException for text that is not a
         * valid URL, such as one lacking a protocol.
         */
        public SeedServerDescriptor(String url) throws MalformedURLException {
            this(new URL(url));
        }

        @Attribute(name = "URL")
        public URL getUrl() {
            return _url;
        }

        @Attribute(name = "URL")
        public void setUrl(URL url) {
            _url = url;
        }
    }

    @Root(name = "TransformApplication", strict = false)
    public static class TransformApplicationDescriptor {

        private URL _registrationUrl;
        /**
         * _url holds the required URL attribute while _v3url holds the optional V3URL; both are
         * kept as plain strings, unlike the registration URL.
         */
        private String _url;
        private String _v3url;
        private String _disclaimer;
        /**
         * The key flag and config overwrite flag default to false and the name to "Unknown" when
         * their optional attributes are absent.
         */
        private boolean _requiresKey = false;
        private String _name = "Unknown";
        private boolean _overwriteConfig = false;
        private String _version;

        public TransformApplicationDescriptor() {
        }

        /**
         * Sets only the required URL; all other attributes keep their defaults.
         */
        public TransformApplicationDescriptor(String url) {
            setUrl(url);
        }

        @Attribute(name = "registrationURL", required = false)
        public void setRegistrationUrl(URL value) {
            _registrationUrl = value;
        }

        @Attribute(name = "registrationURL", required = false)
        public URL getRegistrationUrl() {
            return _registrationUrl;
        }

        @Attribute(name = "requireAPIKey", required = false)
        public void setRequiresKey(boolean value) {
            _requiresKey = value;
        }

        @Attribute(name = "requireAPIKey", required = false)
        public boolean getRequiresKey() {
            return _requiresKey;
        }

        @Attribute(name = "disclaimer", required = false)
        public void setDisclaimer(String disclaimer) {
            _disclaimer = disclaimer;
        }

        @Attribute(name = "disclaimer", required = false)
        public String getDisclaimer() {
            return _disclaimer;
        }

        @Attribute(name = "name", required = false)
        public void setName(String name) {
            _name = name;
        }

        @Attribute(name = "name", required = false)
        public String getName() {
            return _name;
        }

        @Attribute(name = "URL")
        public String getUrl() {
            return _url;
        }

        @Attribute(name = "URL")
        public void setUrl(String url) {
            _url = url;
        }

        @Attribute(name = "V3URL", required = false)
        public String getV3URL() {
            return _v3url;
        }

        @Attribute(name = "V3URL", required = false)
        public void setV3URL(String v3url) {
            _v3url = v3url;
        }
        
        @Attribute(name = "overwriteConfig", required = false)
        public void setOverwriteConfig(boolean value) {
            _overwriteConfig = value;
        }

        @Attribute(name = "overwriteConfig", required = false)
        public boolean isOverwriteConfig() {
            return _overwriteConfig;
        }

        
        @Attribute(name = "version", required = false)
        public String getVersion()
        {
            return _version;
        }
        
        @Attribute(name = "version", required = false)
        public void setVersion(String version)
        {
            _version = version;
        }
    }
}
