/*
 * Complete picture of one transform server: the detail fields plus a description, transforms,
 * entities, transform sets, discovery items, public web services, a duplicate-transform map and a
 * failure flag. Each collection getter creates its map or set on first access and returns the live
 * instance, so a listing is filled by adding to whatever the getters hand back.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.util.FastURL;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransformServerListing extends TransformServerDetail {
    private String _description;
    private Map<PublicWebService, String> _webService;
    private Set<TransformDescriptor> _transforms;
    private Set<ElneroEntitySpec> _entities;
    private Set<TransformSet> _sets;
    private Set<DiscoveryItems> _items;
    private Map<TransformDescriptor, HubSeedDescriptor> _duplicateTransforms;

    /**
     * Once set there is no way to clear it; the listing stays failed for its whole lifetime.
     */
    private boolean _isFailed = false;

    public TransformServerListing(String seedUrl, FastURL url) {
        super(seedUrl, url);
    }
    
    public TransformServerListing(String seedUrl, FastURL url, FastURL v3url, String name, ProtocolVersion protocolVersion, String disclaimer) {
        super(seedUrl, url, v3url, name, protocolVersion, disclaimer);
    }
    
    public TransformServerListing(TransformServerDetail ref){
        // Passes seed URL, base URL, V3 URL, name, protocol version and disclaimer through the
        // checking constructor, then copies authentication; the overwrite-config flag is not
        // copied and stays false.
        super(ref.getSeedUrl(), ref.getBaseUrl(), ref.getV3Url(), ref.getName(), ref.getProtocolVersion(), ref.getDisclaimer());
        setAuthentication(ref.getAuthentication());
    }
    
    public String getDescription(){
        return _description;
    }
    
    public void setDescription(String description){
        _description = description;
    }
    
    public Map<PublicWebService, String> getPublicWebServices(){
        // Created on first call and returned directly, so entries the caller puts into it persist;
        // the HashMap keys rely on PublicWebService equality.
        if(_webService == null)
            _webService = new HashMap<PublicWebService, String>();
        return _webService;
    }

    public Set<TransformDescriptor> getTransforms() {
        if(_transforms == null)
            _transforms = new HashSet<TransformDescriptor>();
        return _transforms;
    }
    
    public Set<ElneroEntitySpec> getEntities(){
        if(_entities == null)
            _entities = new HashSet<ElneroEntitySpec>();
        return _entities;
    }
    
    public Set<TransformSet> getSets() {
        if(_sets == null)
            _sets = new HashSet<TransformSet>();
        return _sets;
    }

    public Set<DiscoveryItems> getMtzDiscoveryItems() {
        if (_items == null) {
            _items = new HashSet<DiscoveryItems>();
        }
        return _items;
    }

    public Map<TransformDescriptor, HubSeedDescriptor> getDuplicateTransforms() {
        if (_duplicateTransforms == null) {
            _duplicateTransforms = new HashMap<TransformDescriptor, HubSeedDescriptor>();
        }
        return _duplicateTransforms;
    }

    public boolean isFailed() {
        return _isFailed;
    }

    public void setFailed() {
        this._isFailed = true;
    }
    
}
