/*
 * Holds a transform seed: a name, a description, a URL, an enabled flag, and the global transform
 * settings kept as values keyed by display descriptors. The full constructor fills a map owned by
 * the seed with one value per descriptor, read from the given data source. The map is created in
 * every case and stays empty when either argument is null.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.FastURL;

public class TransformSeed {
    private String _name;
    private String _description;
    private FastURL _url;
    /**
     * Seeds start enabled until setEnabled(false) is called.
     */
    private boolean _enabled = true;

    private DisplayDescriptorCollection _globalTxProperties; 
    private DataSources.Map _globalTxSettings;
    
    
    public TransformSeed(FastURL url, String name) {
        // The short form gives an empty description and no properties, so the settings map is
        // empty.
        this(url, name, "", null, null);
    }
    
    public TransformSeed(FastURL url, String name, String description, DisplayDescriptorCollection globalTxProperties, DataSource globalTxSettings) {
        _url = url;
        _name = name;
        _description = description;
        
        _globalTxProperties = globalTxProperties;
        // The map is always non-null, so getGlobalTxSettings never returns null.
        _globalTxSettings = new DataSources.Map();
        
        // Both arguments are needed to fill the map. With properties but no source,
        // _globalTxProperties is still kept while the map stays empty.
        if(globalTxProperties != null && globalTxSettings != null){
            for (DisplayDescriptor property : globalTxProperties) {
                _globalTxSettings.setValue(property, globalTxSettings.getValue(property));
            }
        }
    }
    
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description){
        _description = description;
    }

    public FastURL getUrl() {
        return _url;
    }

    public void setUrl(FastURL url) {
        // Only this setter rejects null; the constructors store whatever URL they are given.
        if(url == null){
            throw new IllegalArgumentException("URL cannot be null.");
        }
        _url = url;
    }

    public DisplayDescriptorCollection getGlobalTxProperties() {
        return _globalTxProperties;
    }
    
    /**
     * Replacing the properties does not rebuild _globalTxSettings, so the map keeps the values
     * taken from the constructor.
     */
    public void setGlobalTxProperties(DisplayDescriptorCollection globalTxProperties) { 
        _globalTxProperties = globalTxProperties; 
    }

    /**
     * Returns the seed's own map, so changes made by callers change this seed.
     */
    public DataSources.Map getGlobalTxSettings() {
        return _globalTxSettings;
    }
    
    
    @Override
    public String toString() {
        return getName()+ ": " + getUrl();
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
