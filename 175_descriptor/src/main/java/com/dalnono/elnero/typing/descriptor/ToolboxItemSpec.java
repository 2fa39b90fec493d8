/*
 * Adds to a type spec what a toolbox entry needs: a description, help text and link, a color, the
 * class its instances are made from, and small and large icons. Each icon comes either from an
 * Image set directly or from a resource name that ImageFactory loads at the requested size.
 * Setting one source clears the other, and the icon getters try the image first, then the
 * resource. The value and display-value properties are stored as special properties of the base
 * TypeSpec under the keys value and displayValue.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.imgfactory.ImageFactory;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Image;

public class ToolboxItemSpec<TInstance> extends TypeSpec implements ToolboxItem {
    private String _description;
    private String _helpUrl;
    private String _helpText;
    private Class<? extends TInstance> _class;
    /**
     * Read and written through isToolboxItem and setToolboxItem, and starts out true.
     */
    private boolean _canBeRoot = true;

    private Image _smallIcon;
    private Image _largeIcon;
    private String _smallIconResource;
    private String _largeIconResource;

    private Color _color;
    private static final String VALUE_PROPERTY = "value";
    private static final String DISPLAY_VALUE_PROPERTY = "displayValue";

    public ToolboxItemSpec() {
    }
    
    public ToolboxItemSpec(String typeName, DisplayDescriptorCollection properties) {
        this(typeName, properties, null);
    }

    public ToolboxItemSpec(String typeName, DisplayDescriptorCollection properties, GroupDefinitions groups) {
        super(typeName, properties, groups);
    }

    public ToolboxItemSpec(String typeName, PropertyConfiguration config) {
        super(typeName, config);
    }
            
    /**
     * If the same object that is already the value property is passed (checked by identity), null
     * is stored instead. getDisplayValueProperty then resolves that null to the value property, so
     * the display value keeps following the value property even if it is changed later.
     */
    public void setDisplayValueProperty(DisplayDescriptor prop){
        if(prop == getValueProperty())
            prop = null;
        setSpecialProperty(DISPLAY_VALUE_PROPERTY, prop);
    }
    
    public void setValueProperty(DisplayDescriptor prop){
        setSpecialProperty(VALUE_PROPERTY, prop);
    }
    
    public DisplayDescriptor getDisplayValueProperty(){
        DisplayDescriptor p = getSpecialProperty(DISPLAY_VALUE_PROPERTY);
        if(p == null)
            p = getValueProperty();
        return p;
    }
    
    public DisplayDescriptor getValueProperty(){
        return getSpecialProperty(VALUE_PROPERTY);
    }

    public String getHelpUrl() {
        return _helpUrl;
    }

    public void setHelpUrl(String _helpUrl) {
        this._helpUrl = _helpUrl;
    }
    
    public void setInstanceClass(Class<? extends TInstance> instanceType) {
        _class = instanceType;
    }
    
    public Class<? extends TInstance> getInstanceClass() {
        return _class;
    }

    public boolean isToolboxItem() {
        return _canBeRoot;
    }

    public void setToolboxItem(boolean canBeRoot) {
        _canBeRoot = canBeRoot;
    }

    public String getDescription(){
        return _description;
    }
    
    public void setDescription(String desc){
        _description = desc;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getHelpText() {
        return _helpText;
    }

    public void setHelpText(String helpText) {
        _helpText = helpText;
    }
    
    /**
     * With no image but a resource name set, this asks ImageFactory for the resource at 16 by 16
     * on each call. The large getter does the same at 48 by 48.
     */
    @Override
    public Image getSmallIcon() {
        if(_smallIcon != null)
            return _smallIcon;
        else if(!StringUtilities.isNullOrEmpty(_smallIconResource))
            return getImageFromResource(_smallIconResource, 16, 16);
        else
            return null;
    }
    
    @Override
    public Image getLargeIcon() {
        if(_largeIcon != null)
            return _largeIcon;
        else if(!StringUtilities.isNullOrEmpty(_largeIconResource))
            return getImageFromResource(_largeIconResource, 48, 48);
        else
            return null;
    }

    /**
     * A null icon is ignored, so neither icon setter can clear an icon. A non-null icon replaces
     * any resource name and becomes the only source.
     */
    @Override
    public void setSmallIcon(Image icon) {
        if(icon != null){
            _smallIcon = icon;
            _smallIconResource = null;
        }
    }

    @Override
    public void setLargeIcon(Image icon) {
        if(icon != null){
            _largeIcon = icon;
            _largeIconResource = null;
        }
    }
    
    /**
     * Uses the same _helpText field as getHelpText and setHelpText, so the two pairs are
     * interchangeable.
     */
    public String getHelp() {
        return _helpText;
    }

    public void setHelp(String help) {
        _helpText = help;
    }

    public Color getColor() {
        return _color;
    }

    public void setColor(Color color) {
        _color = color;
    }
    
    /**
     * Falls back to the large resource name when no small one is set. getIcon relies on this to
     * scale the large resource down.
     */
    public String getSmallIconResource() {
        if (StringUtilities.isNullOrEmpty(_smallIconResource)) {
            return getLargeIconResource();
        }
        return _smallIconResource;
    }

    /**
     * Null or empty names are ignored. A usable name drops any small image that was set directly.
     */
    public void setSmallIconResource(String _smallIconResource) {
        if(!StringUtilities.isNullOrEmpty(_smallIconResource)){
            this._smallIconResource = _smallIconResource;
            _smallIcon = null;
        }
    }

    public String getLargeIconResource() {
        return _largeIconResource;
    }

    public void setLargeIconResource(String largeIconResource) {
        if(!StringUtilities.isNullOrEmpty(largeIconResource)){
            _largeIconResource = largeIconResource;
            _largeIcon = null;
        }
    }

    public Image getIcon(int size){
        return getIcon(size, size);
    }
    
   /**
    * Heights from 0 to 20 take the small path, and all others take the large path. Example:
    * getIcon(32) loads the large resource at 32 by 32. getIcon(16) loads the small resource, or
    * the large one if no small name is set, at 16 by 16. With no resource name, the stored image
    * is returned unscaled, and it may be null even when the other size has an image.
    */
   public Image getIcon(int width, int height) {
        if(height < 0 || height > 20)
        {
            if(!StringUtilities.isNullOrEmpty(getLargeIconResource()))
                return getImageFromResource(getLargeIconResource(), width, height);
            else
                return _largeIcon;
        }
        else
        {
            if(!StringUtilities.isNullOrEmpty(getSmallIconResource()))
                return getImageFromResource(getSmallIconResource(), width, height);
            else
                return _smallIcon;
        }
    }
   
   private static Image getImageFromResource(String resource, int width, int height) {
       return ImageFactory.getDefault().getImage(resource, width, height, null);
   }
}
