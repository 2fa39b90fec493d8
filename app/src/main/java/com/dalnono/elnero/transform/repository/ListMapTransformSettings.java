/*
 * Holds transform settings: five global boolean flags plus, for each property name, a popup
 * choice, a value and a visibility kept in a lazily created map of TransformSetting entries. Each
 * setter compares the new value with the current one and sets the shared dirty flag only when
 * something changes. A caller can therefore save when isDirty is true and then call markClean.
 * Methods that take a PropertyDescriptor pass its getName result to the name-keyed methods, so
 * both forms share one entry per name. Reads never create entries; writes go through
 * getOrMakeSetting, which creates them.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Map;

/**
 * Per-property popup, value and visibility settings, keyed by property name. A new instance starts
 * dirty, so it counts as unsaved until markClean is called.
 */
public class ListMapTransformSettings implements TransformSettings 
{
    /**
     * Keyed by property name and null until map() is first called, so code should reach it through
     * map() rather than this field.
     */
    private ListMap<String, TransformSetting> _map;
    private boolean _enabled = true;
    private boolean _accepted = false;
    private boolean _showHelp = true;
    private boolean _runWithAll = false;
    private boolean _favorite = false;
    /**
     * Shared change flag, set by the setters, by clear and by entry creation, and cleared only by
     * markClean.
     */
    private boolean _dirty = true;
    
    public ListMapTransformSettings()
    {
    }

    /**
     * The map is created on first use.
     */
    private Map<String, TransformSetting> map()
    {
        if(_map == null)
        {
            _map = new ListMap<String, TransformSetting>();
        }
        return _map;
    }
    
    public boolean isDirty()
    {
        return _dirty;
    }

    @Override
    public void markClean()
    {
        _dirty = false;
    }
    
    @Override
    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        // Comparing first means a repeated call with the same value leaves the dirty flag alone;
        // the other flag setters below follow the same pattern.
        if(_enabled != enabled)
        {
            _enabled = enabled;
            _dirty = true;
        }
    }
    
    @Override
    public boolean isDisclaimerAccepted()
    {
        return _accepted;
    }
    
    public void setDisclaimerAccepted(boolean accepted)
    {
        if(_accepted != accepted)
        {
            _accepted = accepted;
            _dirty = true;
        }
    }
    
    @Override
    public Popup getPopup(PropertyDescriptor pd)
    {
        // pd must not be null, since its name is read without a check.
        return isPopup(pd.getName());
    }

    /**
     * A missing entry reads as Popup.NotSet, and lookups never add entries to the map.
     */
    public Popup isPopup(String pdName)
    {
        TransformSetting settings = map().get(pdName);
        if(settings == null)
            return Popup.NotSet;
        return settings.popup;
    }
    
    public void setPopup(PropertyDescriptor pd, Popup popup)
    {
        setPopup(pd.getName(), popup);
    }

    public void setPopup(String pdName, Popup popup)
    {
        // The entry is created before the comparison, so setPopup with Popup.NotSet on an unknown
        // name still adds an entry and marks the settings dirty, even though isPopup returns
        // NotSet before and after.
        TransformSetting settings = getOrMakeSetting(pdName);
        if(settings.popup != popup)
        {
            settings.popup = popup;
            _dirty = true;
        }
    }
    
    public Object getValue(String pdName)
    {
        TransformSetting settings = map().get(pdName);
        // Null comes back both for a name with no entry and for an entry whose value is null.
        if(settings == null)
            return null;
        return settings.value;
    }

    public void setValue(String pdName, Object value)
    {
        TransformSetting settings = getOrMakeSetting(pdName);
        // A null stored value always takes this branch, so storing null over null still sets the
        // dirty flag. For example, a stored "a" set to "a" changes nothing, while a stored null
        // set to null marks the settings dirty. The comparison uses the raw argument, before the
        // null-string check below.
        if(settings.value == null || (!settings.value.equals(value)))
        {
            // Values that StringUtilities.isNullString accepts are stored as null, so getValue
            // returns null for them.
            if(StringUtilities.isNullString(value))
                settings.value = null;
            else
                settings.value = value;
            _dirty = true;
        }
    }

    @Override
    public Object getValue(PropertyDescriptor pd)
    {
        return getValue(pd.getName());
    }

    public void setValue(PropertyDescriptor pd, Object value)
    {
        setValue(pd.getName(), value);
    }

    @Override
    public boolean showHelp()
    {
        return _showHelp;
    }
    
    public void setShowHelp(boolean showHelp)
    {
        if(showHelp != _showHelp)
        {
            _showHelp = showHelp;
            _dirty = true;
        }
    }

    public boolean isRunWithAll()
    {
        return _runWithAll;
    }

    public void setRunWithAll(boolean runWithAll)
    {
        if(runWithAll != _runWithAll)
        {
            _runWithAll = runWithAll;
            _dirty = true;
        }
    }

    public boolean isFavorite()
    {
        return _favorite;
    }

    public void setFavorite(boolean favorite)
    {
        if(favorite != _favorite)
        {
            _favorite = favorite;
            _dirty = true;
        }
    }

    /**
     * Clears the stored values only; popup and visibility settings are kept.
     */
    @Override
    public void clear()
    {
        // Calling map() here creates an empty map if none exists yet. With no non-null values, the
        // loop changes nothing and the dirty flag keeps its previous state.
        for(TransformSetting settings : map().values())
        {
            if(settings.value != null)
            {
                settings.value = null;
                _dirty = true;
            }
        }
    }

    @Override
    public Visibility getVisibility(PropertyDescriptor pd)
    {
        TransformSetting settings = map().get(pd.getName());
        Visibility vis;
        // Both a missing entry and a null visibility read as Public.
        if(settings == null || settings.visibility == null)
            vis = Visibility.Public;
        else
            vis = settings.visibility;
        return vis;
    }

    public void setVisibility(PropertyDescriptor pd, Visibility visibility)
    {
        setVisibility(pd.getName(), visibility);
    }
    
    public void setVisibility(String pdName, Visibility visibility)
    {
        TransformSetting settings = getOrMakeSetting(pdName);
        // Null can be stored here; getVisibility then reads it as Public, while the entry itself
        // stays in the map.
        if(settings.visibility != visibility)
        {
            settings.visibility = visibility;
            _dirty = true;
        }
    }
    
    /**
     * Creating an entry marks the settings dirty on its own, even if the caller then stores only
     * the defaults.
     */
    private TransformSetting getOrMakeSetting(String pdName)
    {
        TransformSetting settings = map().get(pdName);
        if(settings == null)
        {
            settings = new TransformSetting();
            // The entry is stored under the same name used for the lookup, so later reads and
            // writes by that name reach this object and update it in place.
            map().put(pdName, settings);
            _dirty = true;
        }
        return settings;
    }
    
    /**
     * These defaults match what the getters return for a property with no entry.
     */
    private class TransformSetting
    {
        public Popup popup;
        public Object value;
        public Visibility visibility;
        
        public TransformSetting()
        {
            popup = Popup.NotSet;
            value = null;
            visibility= Visibility.Public;
        }
    }
}
