/*
 * Describes one transform server: display name, main and v3 URLs, the seed URLs it was found
 * through, last sync time, protocol version, authentication, description and enabled flag. A dirty
 * flag starts true, and each setter, addSeedUrl and removeSeedUrl set it again when they change
 * something, so callers can tell which servers changed since markClean. Identity is the main URL
 * alone; equals and hashCode ignore every other field.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.util.FastURL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformServerInfo implements StatusItem {
    private boolean _enabled = true;
    /**
     * True for a new instance, so a server never marked clean counts as changed.
     */
    private boolean _dirty = true;
    private String _name;
    private FastURL _url;
    private FastURL _v3Url;
    /**
     * The seeds (hub items) through which this server was found.
     */
    private final List<String> _seedUrls = new ArrayList<>();
    private Date _lastSync;
    private ProtocolVersion _protocolVersion;
    private Set<String> _transforms;
    private String _description;
    private TransformServerAuthentication _authentication = TransformServerAuthentication.None;
    
    public TransformServerInfo(FastURL url, String name) {
        // No seeds, no v3 URL and an empty description.
        this(Collections.<String>emptyList(), url, null, name, "");
    }
    
    public TransformServerInfo(String seedUrl, FastURL url, FastURL v3Url, String name) {
        // singletonList accepts null, so a null seed becomes a one-element list holding null.
        this(Collections.singletonList(seedUrl), url, v3Url, name, "");
    }
    
    public TransformServerInfo(List<String> seedUrls, FastURL url, FastURL v3Url, String name, String description) {
        // Copies the seeds into this instance's own list, so later changes to the argument do not
        // reach it; a null list throws NullPointerException.
        _seedUrls.addAll(seedUrls);
        _url = url;
        _v3Url = v3Url;
        _name = name;
        _description = description;
    }
    
    public boolean isDirty(){
        return _dirty;
    }
    
    public void markClean(){
        _dirty = false;
    }

    public void setDirty(){
        _dirty = true;
    }
    
    public String getDefaultRepository(){
        return TransformRepositoryRegistry.REMOTE;
    }
    
    public String getDisplayName() {
        return _name;
    }

    public void setDisplayName(String name){
        // The null check comes first, so setting null while the name is null still counts as a
        // change and marks dirty; the URL, v3 URL, sync time and description setters behave the
        // same.
        if(_name == null || !_name.equals(name)){
            _name = name;
            _dirty = true;
        }
    }

    public FastURL getUrl() {
        return _url;
    }

    public FastURL getV3Url() {
        return _v3Url;
    }

    public void setV3Url(FastURL v3Url) {
        if(_v3Url == null || !_v3Url.equals(v3Url)){
            _v3Url = v3Url;
            _dirty = true;
        }
    }

    /**
     * The live list; change it through addSeedUrl and removeSeedUrl so the server is stored again.
     */
    public List<String> getSeedUrls() {
        return _seedUrls;
    }

    public void addSeedUrl(String seedUrl) {
        // Null and duplicate seeds are ignored and leave the dirty flag as it was.
        if(seedUrl != null && !_seedUrls.contains(seedUrl)){
            _seedUrls.add(seedUrl);
            _dirty = true;
        }
    }

    /**
     * True when the seed URL was there and is now removed.
     */
    public boolean removeSeedUrl(String seedUrl) {
        boolean removed = _seedUrls.remove(seedUrl);
        // OR-assignment keeps an existing dirty state, so a seed that was not there never clears
        // it.
        _dirty |= removed;
        return removed;
    }

    public void setUrl(FastURL url) {
        if(_url == null || !_url.equals(url)){
            _url = url;
            _dirty = true;
        }
    }

    public Date getLastSync() {
        return _lastSync;
    }

    public void setLastSync(Date lastSync) {
        if(_lastSync == null || !_lastSync.equals(lastSync)){
            _lastSync = lastSync;
            _dirty = true;
        }
    }

    public ProtocolVersion getProtocolVersion() {
        return _protocolVersion;
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        // Compared by reference, unlike the string and URL setters that use equals.
        if(_protocolVersion != protocolVersion){
            _protocolVersion = protocolVersion;
            _dirty = true;
        }
    }
    
    public Set<String> getTransforms(){
        // Created on first access and returned live; changes made through the returned set do not
        // mark the server dirty.
        if(_transforms == null)
            _transforms = new HashSet<String>();
        return _transforms;
    }
    
    @Override
    public boolean equals(Object other) {
        if(other instanceof TransformServerInfo)
            return equals((TransformServerInfo)other);
        return false;
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only the URL, in step with equals.
        hash = 83 * hash + (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }
    
    @Override
    public String toString() {
        return getDisplayName() + ": " + getUrl();
    }
    
    public boolean equals(TransformServerInfo other){
        if(other == null)
            return false;
        
        // Calls getUrl on the other object first, so that object needs a non-null URL; the same
        // URL means the same server whatever the name or settings.
        return other.getUrl().equals(getUrl());
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        if(_enabled != enabled){
            _enabled = enabled;
            _dirty = true;
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        if(_description == null || !_description.equals(description)){
            _description = description;
            _dirty = true;
        }
    }

    public TransformServerAuthentication getAuthentication() {
        return _authentication;
    }

    public void setAuthentication(TransformServerAuthentication authentication) {
        if(_authentication != authentication){
            _authentication = authentication;
            _dirty = true;
        }
    }
    
    @Override
    public Status getStatus() {
        // Status reflects only the enabled flag, not dirtiness or sync time.
        return _enabled ? Status.Ok : Status.Disabled;
    }
}
