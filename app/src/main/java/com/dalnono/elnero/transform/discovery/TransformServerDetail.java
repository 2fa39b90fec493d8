/*
 * Extends a bare server reference with the metadata known about a transform server: name,
 * disclaimer, protocol version, a separate V3 endpoint, authentication mode and a config-overwrite
 * flag. The full constructor keeps the protocol version consistent with the V3 URL, and setters
 * adjust the other values afterwards.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.util.FastURL;

public class TransformServerDetail extends TransformServerReference{
    private ProtocolVersion _protocolVersion;
    private String _name;
    private FastURL _v3url;
    private String _disclaimer;
    /**
     * Starts as None, so a detail whose authentication is never set reports no authentication
     * rather than null.
     */
    private TransformServerAuthentication _authentication = TransformServerAuthentication.None;
    private boolean _overwriteConfig = false;
    
    public TransformServerDetail(String seedUrl, FastURL url) {
        // Defaults to protocol V2_0 with no V3 URL, name or disclaimer.
        this(seedUrl, url, null, null, ProtocolVersion.V2_0, null);
    }
    
    public TransformServerDetail(String seedUrl, FastURL url, FastURL v3url, String name, ProtocolVersion protocolVersion, String disclaimer) {
        super(seedUrl, url);
        _name = name;
        _disclaimer = disclaimer;
        // Without a V3 URL the server can only be reached through the V2 protocol
        if (protocolVersion.gte(ProtocolVersion.V3_0) && v3url == null) {
            // For example, V3_0 passed with a null v3url is stored as V2_0, while V2_0 passed with
            // any v3url is kept unchanged.
            _protocolVersion = ProtocolVersion.V2_0;
        } else {
            _protocolVersion = protocolVersion;
        }
        _v3url = v3url;
    }

    public ProtocolVersion getProtocolVersion() {
        return _protocolVersion;
    }

    /**
     * Unlike the constructor, this setter does not look at the V3 URL, so a V3 version can be set
     * here while getV3Url still returns null.
     */
    public void setProtocolVersion(ProtocolVersion _protocolVersion) {
        this._protocolVersion = _protocolVersion;
    }

    public FastURL getV3Url() {
        return _v3url;
    }
    
    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getDisclaimer() {
        return _disclaimer;
    }

    public void setDisclaimer(String _disclaimer) {
        this._disclaimer = _disclaimer;
    }

    public TransformServerAuthentication getAuthentication() {
        return _authentication;
    }

    public void setAuthentication(TransformServerAuthentication _authentication) {
        this._authentication = _authentication;
    }

    public boolean isOverwriteConfig() {
        return _overwriteConfig;
    }

    public void setOverwriteConfig(boolean _overwriteConfig) {
        this._overwriteConfig = _overwriteConfig;
    }
}
