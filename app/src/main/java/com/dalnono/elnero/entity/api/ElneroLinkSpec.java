/*
 * Builds and caches the two built-in link specs, manual and transform. Each spec is a property
 * schema for links: shared styling properties plus type-specific ones. getManualSpec and
 * getTransformSpec create their spec once under the class lock, then fill it in a fixed order:
 * defaults, then role mappings, then option editors. Each of those helpers branches on which
 * cached spec it was handed. Other members pick a spec or icon from a link's type name, keep
 * per-user default link colours in module preferences, and store styling roles as named special
 * properties on the spec.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.IconSize;

import java.awt.Color;
import java.awt.Image;

import org.openide.util.ImageUtilities;
import org.openide.util.NbPreferences;

public class ElneroLinkSpec extends ElneroPartSpec<LinkID, ElneroLink>
{
    /**
     * Property names double as keys into the spec's property collection; the factory methods and
     * helpers look descriptors up by these strings, so renaming one changes which descriptor is
     * found.
     */
    public static final String PROP_NAME_LABEL = "elnero.link.label";
    public static final String PROP_NAME_MANUAL_TYPE = "elnero.link.manual.type";
    public static final String PROP_NAME_MANUAL_DESCRIPTION = "elnero.link.manual.description";
    public static final String PROP_NAME_TRANSFORM_NAME = "elnero.link.transform.name";
    public static final String PROP_NAME_TRANSFORM_DISPLAY = "elnero.link.transform.display-name";
    public static final String PROP_NAME_TRANSFORM_VERSION = "elnero.link.transform.version";
    public static final String PROP_NAME_TRANSFORM_DATE = "elnero.link.transform.run-date";
    public static final String PROP_NAME_SHOW_LABEL = "elnero.link.show-label";
    public static final String PROP_NAME_COLOR = "elnero.link.color";
    public static final String PROP_NAME_IS_REVERSED = "elnero.link.is_reversed";
    public static final String PROP_NAME_STYLE = "elnero.link.style";
    public static final String PROP_NAME_THICKNESS = "elnero.link.thickness";
    public static final String PROP_NAME_ATTACHMENTS = "elnero.link.attachments";
    
    /**
     * Type names of the two built-in specs; getIcon and getSpec compare only against
     * SPEC_NAME_TRANSFORM, so any other type name, including an unknown one, is treated as manual.
     */
    public static final String SPEC_NAME_MANUAL = "elnero.link.manual-link";
    public static final String SPEC_NAME_TRANSFORM = "elnero.link.transform-link";
    
    //<Default>
    public static final int PROP_STYLE_THICKNESS_DEFAULT = -1; 
    
    private static final String SPEC_DISPLAY_NAME_MANUAL = "Manual Link";
    private static final String SPEC_DISPLAY_NAME_TRANSFORM = "Transform Link";
    /**
     * Preference keys for the user-chosen default colours, stored as encoded strings in this
     * class's module preferences.
     */
    private static final String PREF_MANUAL_LINK_COLOR = "elnero.defaultManualLinkColor";
    private static final String PREF_TRANSFORM_LINK_COLOR = "elnero.defaultTransformLinkColor";
    private static final String DEFAULT_CATEGORY = "Default";
    
    /**
     * Lazily built singletons, written only inside the synchronized factory methods;
     * setPropertyDefaults and setPropertyMappings tell which spec they are configuring by
     * comparing against these fields.
     */
    private static ElneroLinkSpec _manualLinkSpec;
    private static ElneroLinkSpec _transformLinkSpec;
    
    public ElneroLinkSpec()
    {
    }
    
    public ElneroLinkSpec(String typeName, DisplayDescriptorCollection properties)
    {
        super(typeName, properties);
    }

    public ElneroLinkSpec(String typeName, DisplayDescriptorCollection properties, GroupDefinitions groups)
    {
        super(typeName, properties, groups);
    }

    public ElneroLinkSpec(String typeName, PropertyConfiguration configuration)
    {
        super(typeName, configuration);
    }
    
    /**
     * Builds a classpath resource name from the type and the requested size, then loads it. For
     * example, size 40 is above 32 but not above 48, so the LARGE suffix is appended. Sizes of 16
     * or less get no suffix, and the name always ends with .png.
     */
    public Image getIcon(int size)
    {
        String iconRes;
        if(getTypeName().equals(SPEC_NAME_TRANSFORM))
            iconRes = "com/dalnono/elnero/entity/api/transform_link";
        else
            iconRes = "com/dalnono/elnero/entity/api/manual_link";
        
        if(size > 48)
            iconRes += IconSize.MASSIVE.getSize();
        else if(size > 32)
            iconRes += IconSize.LARGE.getSize();
        else if(size > 24)
            iconRes += IconSize.MEDIUM.getSize();
        else if(size > 16)
            iconRes += IconSize.SMALL.getSize();

        iconRes += ".png";
        return ImageUtilities.loadImage(iconRes);
    }
    
    /**
     * The built-in spec of the link's type: the transform spec for transform links, else the
     * manual spec.
     */
    public static ElneroLinkSpec getSpec(ElneroLink link)
    {
        return SPEC_NAME_TRANSFORM.equals(link.getTypeName()) ? getTransformSpec() : getManualSpec();
    }

    /**
     * Creates the manual spec on the first call and returns the same instance afterwards;
     * synchronized so concurrent first calls build it only once. The manual type property is
     * listed first under the display name Label and becomes the value property in
     * setPropertyMappings.
     */
    public static synchronized ElneroLinkSpec getManualSpec()
    {
        if(_manualLinkSpec == null)
        {
            DisplayDescriptorCollection properties = new DisplayDescriptorList();
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_MANUAL_TYPE, "Label"));

            addDefaultLinkProperties(properties);
            
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_MANUAL_DESCRIPTION, "Description"));

            // The field must be assigned before the helpers below run, because they pick their
            // branch by comparing the spec with _manualLinkSpec; called earlier, the manual spec
            // would take the transform branch.
            _manualLinkSpec = new ElneroLinkSpec(SPEC_NAME_MANUAL, properties);
            _manualLinkSpec.setDisplayName(SPEC_DISPLAY_NAME_MANUAL);
            _manualLinkSpec.setDefaultCategory(DEFAULT_CATEGORY);
            
            // set some defaults
            setPropertyDefaults(_manualLinkSpec);
            
            // set some properties
            setPropertyMappings(_manualLinkSpec);
            
            // set editors
            setPropertyEditors(_manualLinkSpec);
        }
        
        return _manualLinkSpec;
    }
    
    /**
     * Same lazy pattern as getManualSpec, but this spec also carries transform name, display name,
     * version and run date. All four are marked read-only and the name is also hidden, while the
     * label and shared styling properties are left unmarked.
     */
    public static synchronized ElneroLinkSpec getTransformSpec()
    {        
        if(_transformLinkSpec == null)
        {
            DisplayDescriptorCollection properties = new DisplayDescriptorList();
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_LABEL, "Label"));
            
            addDefaultLinkProperties(properties);
            
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_TRANSFORM_NAME, "Transform"));
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_TRANSFORM_DISPLAY, "Transform name"));
            properties.add(new DisplayDescriptor(String.class, PROP_NAME_TRANSFORM_VERSION, "Transform version"));
            properties.add(new DisplayDescriptor(DateTime.class, PROP_NAME_TRANSFORM_DATE, "Date run"));
            
            // hide some properties
            properties.get(PROP_NAME_TRANSFORM_NAME).setHidden(true);

            // system defined properties
            properties.get(PROP_NAME_TRANSFORM_NAME).setReadonly(true);
            properties.get(PROP_NAME_TRANSFORM_DISPLAY).setReadonly(true);
            properties.get(PROP_NAME_TRANSFORM_VERSION).setReadonly(true);
            properties.get(PROP_NAME_TRANSFORM_DATE).setReadonly(true);

            // As in getManualSpec, assigning the field first lets setPropertyMappings recognise
            // this spec through its _transformLinkSpec branch.
            _transformLinkSpec = new ElneroLinkSpec(SPEC_NAME_TRANSFORM, properties);
            _transformLinkSpec.setDisplayName(SPEC_DISPLAY_NAME_TRANSFORM);
            _transformLinkSpec.setDefaultCategory(DEFAULT_CATEGORY);
            
            // set some defaults
            setPropertyDefaults(_transformLinkSpec);
            
            // set some properties
            setPropertyMappings(_transformLinkSpec);
            
            // set editors
            setPropertyEditors(_transformLinkSpec);
        }
        
        return _transformLinkSpec;
    }
    
    /**
     * Reads the encoded colour for the given key from this class's module preferences and returns
     * null when the key has never been stored, so callers must handle a missing default colour.
     */
    private static Color getDefaultLinkColor(String prefName)
    {
        String colorString = NbPreferences.forModule(ElneroLinkSpec.class).get(prefName, null);
        Color color = null;
        if(colorString != null)
            color = ColorUtilities.decode(colorString);
        return color;
    }
    
    public static Color getDefaultManualLinkColor()
    {
        return getDefaultLinkColor(PREF_MANUAL_LINK_COLOR);
    }
    
    public static Color getDefaultTransformLinkColor()
    {
        return getDefaultLinkColor(PREF_TRANSFORM_LINK_COLOR);
    }
        
    /**
     * Stores the colour as encoded by ColorUtilities so getDefaultLinkColor can decode it under
     * the same key; manual and transform defaults use separate keys.
     */
    private static void setDefaultLinkColor(String prefName, Color color)
    {
        NbPreferences.forModule(ElneroLinkSpec.class).put(prefName, ColorUtilities.encode(color));
    }
    
    public static void setDefaultManualLinkColor(Color color)
    {
        setDefaultLinkColor(PREF_MANUAL_LINK_COLOR, color);
    }
    
    public static void setDefaultTransformLinkColor(Color color)
    {
        setDefaultLinkColor(PREF_TRANSFORM_LINK_COLOR, color);
    }
        
    /**
     * Adds the five styling properties both built-in specs share, placed after each spec's label
     * property and before its type-specific ones, so both collections hold them in the same order.
     */
    private static void addDefaultLinkProperties(DisplayDescriptorCollection properties)
    {
        properties.add(createDefaultLinkProperty(int.class, PROP_NAME_SHOW_LABEL, "Show Label"));
        properties.add(createDefaultLinkProperty(Color.class, PROP_NAME_COLOR, "Color"));
        properties.add(createDefaultLinkProperty(boolean.class, PROP_NAME_IS_REVERSED, "Reversed"));
        properties.add(createDefaultLinkProperty(int.class, PROP_NAME_STYLE, "Style"));
        properties.add(createDefaultLinkProperty(int.class, PROP_NAME_THICKNESS, "Thickness"));
    }
    
    /**
     * Only these shared descriptors get an explicit empty group name; the label and type-specific
     * descriptors are created directly without setting one.
     */
    private static DisplayDescriptor createDefaultLinkProperty(Class<?> type, String name, String displayName)
    {
        DisplayDescriptor dd = new DisplayDescriptor(type, name, displayName);
        dd.setGroupName("");
        return dd;
    }
    
    /**
     * Chooses the label keys by identity: the manual spec has PROP_NAME_MANUAL_TYPE and
     * PROP_NAME_MANUAL_DESCRIPTION, and any other spec is assumed to have PROP_NAME_LABEL. Style
     * and thickness default to -1, the value of the <Default> option that setPropertyEditors adds,
     * while colour defaults to null.
     */
    private static void setPropertyDefaults(ElneroLinkSpec spec)
    {
        DisplayDescriptorCollection properties = spec.getProperties();
        if(spec == _manualLinkSpec)
        {
            properties.get(PROP_NAME_MANUAL_TYPE).setDefaultValue("");
            properties.get(PROP_NAME_MANUAL_DESCRIPTION).setDefaultValue("");
        }
        else
        {
            properties.get(PROP_NAME_LABEL).setDefaultValue("");
        }

        properties.get(PROP_NAME_COLOR).setDefaultValue(null);
        properties.get(PROP_NAME_IS_REVERSED).setDefaultValue(false);
        properties.get(PROP_NAME_THICKNESS).setDefaultValue(PROP_STYLE_THICKNESS_DEFAULT);
        // The default of 0 selects the first ElneroLink.ShowLabel option, because option values
        // are the array indices.
        properties.get(PROP_NAME_SHOW_LABEL).setDefaultValue(0);
        properties.get(PROP_NAME_STYLE).setDefaultValue(PROP_STYLE_THICKNESS_DEFAULT);
    }
    
    /**
     * For the manual spec the value property is the manual type. For the transform spec it is the
     * transform display name, and the label's name also becomes the display value expression. A
     * spec matching neither cached field gets no value property, but every spec gets the five
     * styling roles.
     */
    private static void setPropertyMappings(ElneroLinkSpec spec)
    {
        DisplayDescriptorCollection properties = spec.getProperties();
        if(spec == _manualLinkSpec)
        {
            spec.setValueProperty(properties.get(PROP_NAME_MANUAL_TYPE));
        }
        else if(spec == _transformLinkSpec)
        {
            spec.setValueProperty(properties.get(PROP_NAME_TRANSFORM_DISPLAY));
            
            DisplayDescriptor labelProp = properties.get(PROP_NAME_LABEL);
            // For the transform spec built in getTransformSpec the label descriptor is always
            // present, so this branch is taken there.
            if (labelProp != null) {
                spec.setDisplayValueExpression(labelProp.getName());
            }
        }
        spec.setShowLabelProperty(properties.get(PROP_NAME_SHOW_LABEL));
        spec.setColorProperty(properties.get(PROP_NAME_COLOR));
        spec.setIsReversed(properties.get(PROP_NAME_IS_REVERSED));
        spec.setStyleProperty(properties.get(PROP_NAME_STYLE));
        spec.setThicknessProperty(properties.get(PROP_NAME_THICKNESS));
    }
    
    /**
     * Attaches option editors whose stored values are integers. Show-label maps each
     * ElneroLink.ShowLabel entry to its index. Style adds <Default> as -1 before the
     * ElneroLink.LineStyle indices, and thickness offers <Default> as -1 and then 1 to 5. For
     * example, picking the third line style stores 2, and thickness 3 stores 3.
     */
    private static void setPropertyEditors(ElneroLinkSpec spec) 
    {
        DisplayDescriptorCollection properties = spec.getProperties();

        DisplayDescriptor property = properties.get(PROP_NAME_SHOW_LABEL);
        OptionEditorDescriptor optionEditor = new OptionEditorDescriptor(property.getType());
        for (int i = 0; i < ElneroLink.ShowLabel.length; i++) {
            optionEditor.getItems().add(ElneroLink.ShowLabel[i], i);
        }
        property.setEditor(optionEditor);
        
        property = properties.get(PROP_NAME_STYLE);
        optionEditor = new OptionEditorDescriptor(property.getType());
        // Listing -1 makes the PROP_STYLE_THICKNESS_DEFAULT default selectable and shown as
        // <Default>.
        optionEditor.getItems().add("<Default>", -1);
        for (int i = 0; i < ElneroLink.LineStyle.length; i++) {
            optionEditor.getItems().add(ElneroLink.LineStyle[i], i);
        }
        property.setEditor(optionEditor);
        
        property = properties.get(PROP_NAME_THICKNESS);
        optionEditor = new OptionEditorDescriptor(property.getType());
        optionEditor.getItems().add("<Default>", -1);
        for (int i = 1; i <= 5; i++) {
            optionEditor.getItems().add(Integer.toString(i), i);
        }
        property.setEditor(optionEditor);
    }
    
    /**
     * Styling roles are kept as special properties under fixed string keys, so each getter must
     * use the same key as its setter.
     */
    public void setShowLabelProperty(DisplayDescriptor property)
    {
        setSpecialProperty("show-label", property);
    }
    
    public DisplayDescriptor getShowLabelProperty()
    {
        return getSpecialProperty("show-label");
    }

    public void setColorProperty(DisplayDescriptor property)
    {
        setSpecialProperty("color", property);
    }
    
    /**
     * setIsReversed and setIsReversedProperty both write the reversed key; setPropertyMappings
     * calls setIsReversed.
     */
    public void setIsReversed(DisplayDescriptor property){
        setSpecialProperty("reversed", property);
    }

    public DisplayDescriptor getColorProperty()
    {
        return getSpecialProperty("color");
    }

    public void setStyleProperty(DisplayDescriptor property)
    {
        setSpecialProperty("style", property);
    }

    public DisplayDescriptor getStyleProperty()
    {
        return getSpecialProperty("style");
    }

    public void setThicknessProperty(DisplayDescriptor property)
    {
        setSpecialProperty("thickness", property);
    }

    public void setIsReversedProperty(DisplayDescriptor property)
    {
        setSpecialProperty("reversed", property);
    }

    public DisplayDescriptor getThicknessProperty()
    {
        return getSpecialProperty("thickness");
    }
}
