/*
 * Wraps a transform property descriptor so its popup and visibility are read from and written to
 * per-transform settings instead of the descriptor. The descriptor's own visibility caps what the
 * settings may decide: only a Public descriptor lets settings choose, and then only between Public
 * and Internal. The icon and display name are derived from the resulting internal, popup, auth and
 * abstract flags.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.descriptor.Visibility;

public class TransformPropertyProxy extends TransformPropertyDescriptor implements ManagedProperty
{
    /**
     * Settings are queried and updated with this proxy as the key.
     */
    private TransformSettings _settings;

    public TransformPropertyProxy(TransformPropertyDescriptor descriptor, TransformSettings settings)
    {
        super(descriptor);
        _settings = settings;
    }
    
    @Override
    public boolean isPopup()
    {
        // Any settings value other than Popup.Yes reads as not popup.
        return _settings.getPopup(this) == Popup.Yes;
    }
    
    @Override
    public void setPopup(boolean popup)
    {
        // canChangePopup returns true in this class, so the guard only matters for overriding
        // subclasses.
        if(canChangePopup()){
            if(popup){
                _settings.setPopup(this, Popup.Yes);
            }
            else{
                _settings.setPopup(this, Popup.No);
            }
        }
    }

    @Override
    public Visibility getVisibility()
    {
        // For example, a Public descriptor with settings Internal yields Internal, while a Hidden
        // descriptor stays Hidden whatever the settings hold.
        Visibility descriptorVisibility = super.getVisibility();
        Visibility settingsVisibility = _settings.getVisibility(this);
        
        if(descriptorVisibility == Visibility.Public){
            return settingsVisibility;
        }
        else{
            return descriptorVisibility;
        }
    }
    
    public void setVisibility(Visibility visibility)
    {
        // Other values, such as Hidden, and any request on a non-Public descriptor, are ignored
        // without error.
        if(canChangeVisibility() && (visibility == Visibility.Public || visibility == Visibility.Internal)){
            _settings.setVisibility(this, visibility);
        }
    }
    
    @Override
    public void setInternal(boolean internal)
    {
        setVisibility(internal ? Visibility.Internal : Visibility.Public);
    }
    
    @Override
    public boolean canChangeVisibility()
    {
        // Checks the descriptor's own visibility, not the settings-merged value from
        // getVisibility.
        return super.getVisibility() == Visibility.Public;
    }
    
    @Override
    public boolean canChangeReadonly()
    {
        return true;
    }
    
    @Override
    public boolean canChangePopup()
    {
        return true;
    }
    
    @Override
    public boolean isReadonly()
    {
        return super.isReadonly();
    }

    public boolean isHidden(){
        // Uses the merged visibility, though settings can never produce Hidden through
        // setVisibility.
        return getVisibility() == Visibility.Hidden;
    }

    @Override
    public String getImage() {
        // Precedence is internal, then popup, then auth; a property that is both popup and auth
        // gets the combined key icon.
        if(isInternal()) {
            return "com/dalnono/elnero/transform/manager/resources/Internal.gif";
        }
        else if (isPopup()) {
            if(isAuth()){
                return "com/dalnono/elnero/transform/manager/resources/PopupKey.png";
            }
            else{
                return "com/dalnono/elnero/transform/manager/resources/Popup.gif";
            }
        }
        else if (isAuth()) {
            return "com/dalnono/elnero/transform/manager/resources/Key.png";
        }
        return super.getImage();
    }    

    @Override
    public String getHtmlDisplayName() {
        if (isAbstract()) {
            // Abstract properties show their plain display name in square brackets, for example
            // "Name" becomes "[Name]", bypassing the superclass HTML name.
            return "["+getDisplayName()+"]";
        }
        return super.getHtmlDisplayName();
    }

}
