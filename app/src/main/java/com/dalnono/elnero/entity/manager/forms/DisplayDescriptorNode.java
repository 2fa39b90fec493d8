/*
 * Presents one DisplayDescriptor as a leaf node in a NetBeans property sheet so its settings can
 * be viewed and edited. The descriptor lives only in the node's lookup. createSheet,
 * getDisplayName and getShortDescription each fetch it from there, so the node shows the
 * descriptor's current values. createSheet groups identity settings (name, type, required, read
 * only) under "main" and presentation settings (display name, description, format) under
 * "display". The three nested property classes adapt descriptor accessors that plain bean
 * reflection cannot map, such as the inverted nullable flag and the Format object edited as text.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.DisplayDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.text.Format;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.lookup.Lookups;

class DisplayDescriptorNode extends AbstractNode
{
    public DisplayDescriptorNode(final DisplayDescriptor descriptor)
    {
        // Children.LEAF gives the node no children, and the singleton lookup is the only place the
        // descriptor is held.
        super(Children.LEAF, Lookups.singleton(descriptor));
    }

    @Override
    protected Sheet createSheet()
    {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set displaySet = Sheet.createPropertiesSet();
        Sheet.Set mainSet = Sheet.createPropertiesSet();
        mainSet.setName("main");
        displaySet.setName("display");
        mainSet.setDisplayName("Basic information");
        displaySet.setDisplayName("Display information");

        DisplayDescriptor descriptor = getLookup().lookup(DisplayDescriptor.class);
        // Every put happens after all properties are created, so a NoSuchMethodException from any
        // reflection lookup leaves both sets empty rather than half filled. The empty sets are
        // still added to the sheet below.
        try 
        {
            // Given a single property name, PropertySupport.Reflection binds to bean-style
            // accessors, here getDisplayName and setDisplayName on the descriptor, so edits in the
            // sheet write straight through to it.
            Property displayName = createReflectionProperty(descriptor, 
                String.class, 
                "DisplayName", 
                "Display name",
                "The name displayed to the user.");
            Property description = createReflectionProperty(descriptor,
                String.class,
                "Description", 
                "Description",
                "Short description of this property.");
            // A null setter makes this reflection property read-only, so the name can be seen but
            // not edited here.
            Property name = createReflectionProperty(descriptor,
                String.class,
                "getName",
                null,
                "Name",
                "The unique name that references this property.");
            // The type text is computed once, when the sheet is built, and the property returns
            // that captured string rather than asking the descriptor again.
            Property type = createReadOnlyProperty(String.class, 
                descriptor.getTypeDescriptor().toString(),
                "Type",
                "The data type of this property.");
            createReflectionProperty(descriptor, 
                String.class, 
                "GroupName", 
                "Group",
                "Optional group name under which this property is visually ordered.");
            Property format = new FormatProperty(descriptor);
            Property nullable = new RequiredProperty(descriptor);
            Property readonly = new ReadonlyProperty(descriptor);
            
            mainSet.put(name);
            mainSet.put(type);
            mainSet.put(nullable);
            mainSet.put(readonly);
            
            displaySet.put(displayName);
            displaySet.put(description);
            displaySet.put(format);
        } catch (NoSuchMethodException ex) {
            Exceptions.printStackTrace(ex);
        }
        sheet.put(mainSet);
        sheet.put(displaySet);
        
        return sheet;
    }
    
    /**
     * Wraps a fixed value as a read-only property, and the display name doubles as the
     * programmatic name.
     */
    private Property createReadOnlyProperty(final Class type, final Object value, String displayName, String description)
    {
        return new PropertySupport.ReadOnly(displayName, type, displayName, description)
        {
            @Override
            public Object getValue() throws IllegalAccessException, InvocationTargetException 
            {
                return value;
            }
        };
    }
    
    /**
     * Both overloads replace the bean name used for the reflection lookup with the display text,
     * so a property's name becomes, for example, "Display name".
     */
    private Property createReflectionProperty(Object descriptor, Class t, String propertyName, String displayName, String description) throws NoSuchMethodException
    {
        Property result = new PropertySupport.Reflection(descriptor, t, propertyName);
        result.setName(displayName);
        result.setDisplayName(displayName);
        result.setShortDescription(description);
        return result;
    }

    private Property createReflectionProperty(Object descriptor, Class t, String getter, String setter, String displayName, String description) throws NoSuchMethodException
    {
        Property result = new PropertySupport.Reflection(descriptor, t, getter, setter);
        result.setName(displayName);
        result.setDisplayName(displayName);
        result.setShortDescription(description);
        return result;
    }

    @Override
    public String getDisplayName()
    {
        DisplayDescriptor handleDisplayDescriptor = getLookup().lookup(DisplayDescriptor.class);
        return handleDisplayDescriptor.getDisplayName();
    }
    
    @Override
    public String getShortDescription()
    {
        DisplayDescriptor handleDisplayDescriptor = getLookup().lookup(DisplayDescriptor.class);
        return handleDisplayDescriptor.getDescription();
    }
    
    /**
     * Edits the descriptor's Format as text. The type descriptor turns the Format into a format
     * string for display and parses an edited string back into a Format, so which strings are
     * valid depends on the descriptor's data type.
     */
    private static class FormatProperty extends PropertySupport.ReadWrite
    {
        private DisplayDescriptor _descriptor;

        public FormatProperty(DisplayDescriptor descriptor)
        {
            super("format", String.class, "Format", "Optional format specifier used when rendering values (highly dependant on data type).");
            _descriptor = descriptor;
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException
        {
            Format format = _descriptor.getFormat();
            return _descriptor.getTypeDescriptor().getFormatString(format);
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            Format format = _descriptor.getTypeDescriptor().getFormat((String)val);
            _descriptor.setFormat(format);
        }

    }
    
    /**
     * Shows the nullable flag inverted as "Required". A descriptor whose isNullable() is true
     * reads as false, and setting true calls setNullable(false).
     */
    private static class RequiredProperty extends PropertySupport.ReadWrite
    {
        private DisplayDescriptor _descriptor;

        public RequiredProperty(DisplayDescriptor descriptor)
        {
            super("required", Boolean.class, "Required", "Indicates that this property cannot be left blank.");
            _descriptor = descriptor;
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException
        {
            return new Boolean(!_descriptor.isNullable());
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            // The value must be a non-null Boolean, because the cast and unboxing fail on anything
            // else.
            boolean required = (Boolean) val;
            _descriptor.setNullable(!required);
        }
    }

    /**
     * Mirrors isReadonly and setReadonly directly, without inversion.
     */
    private static class ReadonlyProperty extends PropertySupport.ReadWrite
    {
        private DisplayDescriptor _descriptor;

        public ReadonlyProperty(DisplayDescriptor descriptor)
        {
            super("reaonly", Boolean.class, "Read only", "Indicates that this property cannot be set by the user.");
            _descriptor = descriptor;
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException
        {
            return new Boolean(_descriptor.isReadonly());
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            _descriptor.setReadonly((Boolean) val);
        }

    }
}
