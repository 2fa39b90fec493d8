/*
 * An annotated Simple XML mirror of a transform server entry, with ElneroServer as its root.
 * Nested helper types wrap values that the XML stores on child elements: Protocol holds the
 * version, Authentication the type, and TransformReferenceStub one transform name, while seed URLs
 * are Seed text elements. The getters and setters convert between these wrappers and plain
 * strings, so TransformServerInfoSerializer deals only in strings and lists of strings. Seed URLs
 * are trimmed and empty ones dropped in both directions.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.util.StringUtilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ElneroServer", strict = false)
class TransformServerInfoStub {
    @Attribute(name = "name", required = false)
    private String _name;

    /**
     * Defaults to true, so a server element without an enabled attribute reads as enabled.
     */
    @Attribute(name = "enabled", required = false)
    private boolean _enabled = true;

    @Attribute(name = "description", required = false)
    private String _description;

    /**
     * The only required attribute here, so reading fails when url is absent.
     */
    @Attribute(name = "url")
    private URL _url;

    @Attribute(name = "v3url", required = false)
    private URL _v3url = null;

    @Element(name = "LastSync", required = false)
    private Date _lastSync;

    @Element(name = "Protocol", required = false)
    private Protocol _protocol;

    @Element(name = "Authentication", required = false)
    private Authentication _authentication;

    /**
     * Starts as an empty list, so addTransform works on a stub built for writing.
     */
    @ElementList(name = "Transforms", type = TransformReferenceStub.class, required = false)
    private List<TransformReferenceStub> _transforms = new ArrayList<>();

    @ElementList(name = "Seeds", type = TransformServerSeedStub.class, required = false)
    private List<TransformServerSeedStub> _seedUrls;
    
    public TransformServerInfoStub() {
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String displayName)
    {
        _description = displayName;
    }

    public URL getUrl()
    {
        return _url;
    }

    public void setUrl(URL url)
    {
        _url = url;
    }

    public URL getV3Url()
    {
        return _v3url;
    }

    public void setV3Url(URL v3url)
    {
        _v3url = v3url;
    }

    public Date getLastSync()
    {
        return _lastSync;
    }

    public void setLastSync(Date lastSync)
    {
        _lastSync = lastSync;
    }

    /**
     * Returns null, not a default version, when there is no Protocol element.
     */
    public String getProtocolVersion() {
        if (_protocol == null) {
            return null;
        }
        return _protocol.getVersion();
    }

    /**
     * Passing null removes the Protocol element, rather than writing one with an empty version.
     */
    public void setProtocolVersion(final String version) {
        if (version != null) {
            _protocol = new Protocol(version);
        } else {
            _protocol = null;
        }
    }

    /**
     * Builds a new list of names on each call, so changes to the returned list do not reach the
     * stub.
     */
    public List<String> getTransforms() {
        final ArrayList<String> transforms = new ArrayList<>();
        for (TransformReferenceStub stub : _transforms)
            transforms.add(stub.getName());
        return transforms;
    }

    public void addTransform(String name) {
        _transforms.add(new TransformReferenceStub(name));
    }

    public TransformServerInfoStub.Authentication getAuthentication() {
        return _authentication;
    }

    public void setAuthentication(TransformServerInfoStub.Authentication authentication) {
        this._authentication = authentication;
    }
    
    /**
     * The result is a new list, empty when there is no Seeds element, and any entry that trims to
     * null or empty is skipped. A list read as one real URL and one blank Seed therefore yields a
     * single string.
     */
    public List<String> getSeedUrls() {
        final List<String> seedUrls = new ArrayList<>();
        
        if(_seedUrls != null) {
            for(TransformServerSeedStub seedUrl : _seedUrls) {
                final String url = StringUtilities.trim(seedUrl.getSeedUrl());
                if(!StringUtilities.isNullOrEmpty(url))
                    seedUrls.add(url);
            }
        }
        
        return seedUrls;
    }
    
    /**
     * seedUrls must be non-null, since its size is read first; the stored list can end up shorter
     * than the input once blank entries are dropped.
     */
    public void setSeedUrls(final List<String> seedUrls) {
        _seedUrls = new ArrayList<>(seedUrls.size());
        
        for(String seedUrl : seedUrls) {
            seedUrl = StringUtilities.trim(seedUrl);
            
            if(!StringUtilities.isNullOrEmpty(seedUrl))
                _seedUrls.add(new TransformServerSeedStub(seedUrl));
        }
    }

    @Root(name = "Transform", strict = false)
    static class TransformReferenceStub {

        @Attribute(name = "name")
        private String _name;

        /**
         * Simple XML creates references through this public constructor, and the private one below
         * is used only by addTransform.
         */
        public TransformReferenceStub() {
        }

        private TransformReferenceStub(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }
    }

    /**
     * Wraps the version so that it appears as a version attribute on the Protocol child element.
     */
    static class Protocol {

        @Attribute(name = "version")
        private String _version;

        public Protocol() {
        }

        private Protocol(String version) {
            _version = version;
        }

        public String getVersion() {
            return _version;
        }

        public void setVersion(String version) {
            _version = version;
        }
    }

    /**
     * Wraps the type name so that it appears as a type attribute on the Authentication child
     * element; the serializer builds it with the one-argument constructor.
     */
    static class Authentication {
        @Attribute(name = "type")
        private String _type;

        public Authentication() {
        }

        public Authentication(String type) {
            this._type = type;
        }

        public String getType() {
            return _type;
        }

        public void setType(String type) {
            this._type = type;
        }
    }
}
