/*
 * Shows a hub seed property on a transform by copying the hub property's descriptor. Its value
 * comes from the hub seed's global transform settings. Its popup state is read from the transform
 * through the transform's own property of the same name. Visibility and internal stay fixed,
 * because their setters do nothing and canChangeVisibility is false, while readonly and popup are
 * reported as changeable. getImage and getHtmlDisplayName derive an icon path and a bracketed name
 * from the internal, popup, auth and abstract flags.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.util.StringUtilities;

public class HubTransformPropertyProxy extends TransformPropertyDescriptor implements ManagedProperty {
    private final TransformDefinition _transform;
    private final TransformPropertyDescriptor _hubProperty;
    private final TransformPropertyDescriptor _transformProperty;
    private final HubSeedDescriptor _hubSeed;
    
    public HubTransformPropertyProxy(TransformPropertyDescriptor hubProperty, TransformDefinition transform, HubSeedDescriptor hubSeed){
        super(hubProperty);
        _hubSeed = hubSeed;
        _hubProperty = hubProperty;
        _transform = transform;
        // Found by the hub property's name; the cast requires that entry to be a
        // TransformPropertyDescriptor, and a null result leaves this field null.
        _transformProperty = (TransformPropertyDescriptor)_transform.getProperties().get(_hubProperty.getName());
    }
    
    private Object getValue(){
        // A null stored value falls back to the hub property's default, so the result is null only
        // when both are null.
        Object value = HubSeedSettings.getDefault().getGlobalTransformSettings(_hubSeed).getValue(_hubProperty);
        return value != null ? value : _hubProperty.getDefaultValue();
    }
    
    @Override
    public boolean isPopup() {
        Popup popup = _transform.getPopup(_transformProperty);
        // && binds tighter than ||, so this is true when the transform says Popup.Yes, or when a
        // non-nullable property has no usable value. For example, a stored "" reports a popup even
        // if the transform says Popup.No.
        return popup == Popup.Yes || !_hubProperty.isNullable() && isNull(getValue());
    }

    @Override
    public void setPopup(boolean popup) {
        // canChangePopup always returns true here, so the Yes or No choice is always stored on the
        // transform, with this proxy as the property argument.
        if(canChangePopup()){
            if(popup)
                _transform.setPopup(this, Popup.Yes);
            else
                _transform.setPopup(this, Popup.No);
        }
    }

    @Override
    public Visibility getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void setVisibility(Visibility visibility) {
    }

    @Override
    public void setInternal(boolean internal) {
    }
    
    @Override
    public boolean canChangeVisibility() {
        return false;
    }

    @Override
    public boolean canChangeReadonly() {
        return true;
    }

    @Override
    public boolean canChangePopup() {
        return true;
    }

    @Override
    public boolean isReadonly() {
        return super.isReadonly();
    }

    public boolean isHidden() {
        return getVisibility() == Visibility.Hidden;
    }
    
    @Override
    public String getImage() {
        // The order decides the icon: internal takes priority over everything, and popup combined
        // with auth gets the PopupKey icon before the single Popup or Key icons are considered.
        if(isInternal())
            return "com/dalnono/elnero/transform/manager/resources/Internal.gif";
        if(isPopup() && isAuth())
            return "com/dalnono/elnero/transform/manager/resources/PopupKey.png";
        if(isPopup())
            return "com/dalnono/elnero/transform/manager/resources/Popup.gif";
        if(isAuth())
            return "com/dalnono/elnero/transform/manager/resources/Key.png";
        return super.getImage();
    }
    
    @Override
    public String getHtmlDisplayName() {
        if(isAbstract()){
            // An abstract property shows its plain display name in square brackets, so "Port"
            // becomes "[Port]" instead of the inherited HTML name.
            return "["+getDisplayName()+"]";
        }
        return super.getHtmlDisplayName();
    }
    
    private boolean isNull(Object o) {
        // Strings are tested with StringUtilities.isNullOrEmpty, and any other object only against
        // null.
        if(o instanceof String)
            return StringUtilities.isNullOrEmpty((String)o);
        else
            return o == null;
    }
}
