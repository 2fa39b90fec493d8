/*
 * Describes a transform seed by name, description, URL and enabled flag. It also holds global
 * transform property descriptors together with a settings map of values keyed by property
 * descriptor. The full constructor copies one value per descriptor from a data source.
 * setGlobalTxProperties replaces the descriptors and then rebuilds the settings so that each
 * stored key carries the new descriptor's type.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.FastURL;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransformSeed {
    private static final Logger LOG = Logger.getLogger(TransformSeed.class.getName());
    private String _name;
    private String _description;
    private FastURL _url;
    private boolean _enabled = true;
    private DisplayDescriptorCollection _globalTxProperties;
    private DataSources.Map _globalTxSettings;
    
    public TransformSeed(FastURL url, String name) {
        // Gives an empty description, no property descriptors and an empty settings map.
        this(url, name, "", null, null);
    }
    
    public TransformSeed(FastURL url, String name, String description, DisplayDescriptorCollection globalTxProperties, DataSource globalTxSettings) {
        _url = url;
        _name = name;
        _description = description;
        
        _globalTxProperties = globalTxProperties;
        _globalTxSettings = new DataSources.Map();
        // Values are copied only when both descriptors and source are given; otherwise the
        // settings start empty.
        if(globalTxProperties != null && globalTxSettings != null) {
            for (DisplayDescriptor property : globalTxProperties) {
                //TOREVIEW: convert the types?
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

    /**
     * The display name is the plain name.
     */
    public String getDisplayName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }

    public FastURL getUrl() {
        return _url;
    }

    public void setUrl(FastURL url) {
        // Null is rejected with IllegalArgumentException.
        if(url == null)
            throw new IllegalArgumentException("URL cannot be null.");
        
        _url = url;
    }        

    public DisplayDescriptorCollection getGlobalTxProperties() {
        return _globalTxProperties;
    }

    public void setGlobalTxProperties(DisplayDescriptorCollection globalTxProperties) {
        _globalTxProperties = globalTxProperties;
        // The descriptors must be stored before the update, which looks up the new ones by name.
        // With any settings present, a null collection makes that lookup throw
        // NullPointerException.
        updateGlobalTxSettingTypes();
    }
    
    public DataSources.Map getGlobalTxSettings() {
        return _globalTxSettings;
    }

    /**
     * Builds a new map from the current settings. An unknown name is kept as is and a same-typed
     * one is kept unchanged. When the types differ, a non-null value goes through
     * Converter.convert and is stored under a new descriptor of the new type, keeping the name and
     * display name.
     */
    public void updateGlobalTxSettingTypes() {
        DataSources.Map globalTxSettings = new DataSources.Map();
        for (Map.Entry<PropertyDescriptor, Object> entry : _globalTxSettings.entrySet()) {
            PropertyDescriptor pd = entry.getKey();
            // Matching is by name, so a setting whose property name is absent from the new
            // descriptors falls to the keep-as-is branch.
            DisplayDescriptor dd = _globalTxProperties.get(pd.getName());
            if(dd != null) {
                Class fromType = pd.getType();
                Class toType = dd.getType();
                Object settingValue = entry.getValue();
                if(!fromType.equals(toType)) {
                    try {
                        if(settingValue != null)
                            settingValue = Converter.convert(settingValue, fromType, toType);
                    } catch(Exception ex) {
                        // A failed conversion is logged only at FINE level, and the finally block
                        // still stores the unconverted value under the new-typed key.
                        LOG.log(Level.FINE, "Failed to convert the existing value of {0} for property {1} to type {2}", new Object[] { settingValue, dd.getName(), toType.getName() });
                    } finally {
                        globalTxSettings.put(
                            //TODO: what if the display name can be edited?
                            new PropertyDescriptor(toType, pd.getName(), pd.getDisplayName()), 
                            settingValue); 
                    }
                } else {
                    globalTxSettings.put(pd, settingValue);
                }
            } else {
                globalTxSettings.put(entry.getKey(), entry.getValue());
            }
        }
        // The whole map is swapped, so a map returned earlier by getGlobalTxSettings no longer
        // reflects this seed.
        _globalTxSettings = globalTxSettings;
    }

    @Override
    public String toString() {
        return getName() + ": " + getUrl();
    }
    
    
    public boolean isEnabled() {
        return _enabled;
    }
    
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
