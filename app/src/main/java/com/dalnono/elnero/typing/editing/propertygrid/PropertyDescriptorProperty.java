/*
 * Connects a PropertyDescriptor and a DataSource as a NetBeans Node.Property. Reads and writes go
 * to the data source and pass through StringUtilities.trimIfNotBlank, and each one then calls the
 * updateDisplay hook with the value. The display name is marked up in HTML according to whether
 * the field is required and hidden. The name icon is set from the descriptor's image. Writes to a
 * GenericEntity can also set the entity's image expression when a small displayable base64 image
 * is stored in a property named "base64".
 */
package com.dalnono.elnero.typing.editing.propertygrid;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericPart;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * Base class for properties used to display descriptors in a PropertySheet.
 */
public class PropertyDescriptorProperty extends Node.Property {
    private DataSource _data;
    private PropertyDescriptor _descriptor;
    /**
     * A single shared blank icon, used whenever the descriptor has no loadable image.
     */
    private static final ImageIcon EMPTY_ICON = new ImageIcon();
    
    public PropertyDescriptorProperty(PropertyDescriptor descriptor, DataSource data) {
        this(descriptor.getType(), descriptor, data);
    }

    public PropertyDescriptorProperty(Class type, PropertyDescriptor descriptor, DataSource data) {
        super(type);
        
        // The type is passed to the superclass first, so the descriptor check runs only after that
        // call.
        if(descriptor == null){
            throw new IllegalArgumentException("Descriptor cannot be null");
        }

        _data = data;
        _descriptor = descriptor;
        setName(descriptor.getName());
        setShortDescription(descriptor.getDescription());
        setDisplayName(descriptor.getDisplayName());
        // The icon is set at construction time; calling refresh again later picks up a changed
        // image.
        refresh();
    }

    public DataSource getDataSource() {
        return _data;
    }

    public void setDataSource(DataSource dataSource) {
        _data = dataSource;
    }

    protected PropertyDescriptor getPropertyDescriptor() {
        return _descriptor;
    }


    public String getHtmlDisplayName() 
    {
        // A cached HTML name on the descriptor wins. Markup for nullable fields is computed once and
        // then written back; required fields depend on the value and are restyled on each call.
        if(_descriptor.getHtmlDisplayName() != null)
        {
            return _descriptor.getHtmlDisplayName();
        }

        PropertyDescriptor desc = getPropertyDescriptor();
        String before = "";
        String after = "";
        // Required (non-nullable) fields get a red asterisk. The markup depends on the current
        // value, so it has to be computed on every call.
        if(!desc.isNullable())
        {
            try 
            {
                Object value = getValue();
                // Missing or empty value: the whole name turns red. For example, "Title" becomes
                // <font color="#FF0000">Title *</font>.
                if(value == null || value.toString().isEmpty())
                {
                    before = "<font color=\"#FF0000\">";
                    after = " *</font>";
                }
                else
                {
                    // Filled value: only the asterisk is red, and the name stays plain.
                    after = "<font color=\"#FF0000\"> *</font> ";
                }
            } 
            catch (IllegalAccessException | InvocationTargetException e) 
            {}
        }
        else if(desc.isHidden())
        {
            // Hidden fields are shown in grey only when they are nullable, because required fields
            // take the branch above.
            before = before + "<font color=\"#808080\">";
            after = "</font>" + after;
        }
        String htmlDisplayName = before + getDisplayName() + after;
        if(desc.isNullable())
        {
            _descriptor.setHtmlDisplayName(htmlDisplayName);
        }
        return htmlDisplayName;
    }

    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        Object value = _data.getValue(_descriptor);
        // Trimming is applied on read as well as on write, so the sheet shows the value in the
        // same form it would be stored.
        value = StringUtilities.trimIfNotBlank(value);
        updateDisplay(value);
        return value;
    }

    @Override
    public void setValue(Object value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {        
        value = StringUtilities.trimIfNotBlank(value);
        // GenericPart data is written through its four-argument setValue; any other DataSource
        // gets the plain two-argument call.
        if(_data instanceof GenericPart){            
            ((GenericPart)_data).setValue(_descriptor, value, true, true);
            if (_data instanceof GenericEntity) {
                // Runs after the value has been stored and only for entities, so it may set the
                // image expression of an entity that has none yet.
                setImageExpressionIfBase64((GenericEntity)_data, _descriptor, value);
            }
        }
        else{
            _data.setValue(_descriptor, value);
        }
        updateDisplay(value);
    }

    @Override
    public boolean isHidden() {
        return _descriptor.isHidden();
    }

    @Override
    public boolean canWrite() {
        return !_descriptor.isReadonly();
    }

    /**
     * Always readable; write access is controlled only by the descriptor's readonly flag.
     */
    @Override
    public boolean canRead() {
        return true;
    }
    
    public void refresh(){
        Image image = null;        
        if(_descriptor.getImage() != null){
            image = ImageUtilities.loadImage(_descriptor.getImage());
        }
        
        if(image!=null){
            setValue("nameIcon", new ImageIcon(image));
        }
        else{
            // Setting the blank icon replaces any icon set earlier when the image is later removed
            // or cannot be loaded.
            setValue("nameIcon", EMPTY_ICON);
        }
    }

    /**
     * No-op hook called after every read and write; subclasses can override it to react to the
     * current value.
     */
    protected void updateDisplay(Object value) {}

    /**
     * Does nothing if the entity already has an image expression, if the descriptor is not named
     * "base64", or if the value is not a String.
     */
    private static void setImageExpressionIfBase64(GenericEntity entity, PropertyDescriptor descriptor, Object value) {
        if (!entity.getImageExpression().isPresent() &&
                "base64".equals(descriptor.getName()) &&
                value instanceof String) {
            String valueString = (String) value;
            // The checks short-circuit from left to right. The size limit is 1024 * 1024 =
            // 1,048,576 bytes, compared against ImageUtils' estimate.
            if (ImageUtils.isPossibleBase64Image(valueString) &&
                    ImageUtils.getSizeInBytesEstimate(valueString, true) < (1024 * 1024) &&
                    ImageUtils.canDisplayBase64Image(valueString)) {
                entity.setImageExpression(descriptor.getName());
            }
        }
    }
}
