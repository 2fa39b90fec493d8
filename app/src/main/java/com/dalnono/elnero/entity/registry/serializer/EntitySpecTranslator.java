/*
 * Converts entity specifications between their XML stub form and ElneroEntitySpec objects, in both
 * directions. Reading fills in defaults: ids and categories lose path characters, a missing
 * category becomes My Entities, and missing icons are replaced or derived. The entity class is
 * loaded through the lookup's class loader, and the converter is chosen by
 * EntityConverterTranslator. Writing mirrors these steps, encoding icons as base64 PNG and colors
 * as hex, and omitting empty lists so their elements are left out of the XML. Property
 * configuration goes through FieldsSerializer both ways.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.SpecActionDescriptor;
import com.dalnono.elnero.entity.registry.converter.RegexEntityConverter;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.serializer.FieldsSerializer;
import com.dalnono.elnero.typing.serializer.OverlayStub;
import com.dalnono.elnero.typing.serializer.PropertiesStub;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializationException;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

/**
 * Utility class to translate between entity type specs and entity type stubs.
 *
 */
class EntitySpecTranslator {
    private static final Logger LOG = Logger.getLogger(EntitySpecTranslator.class.getName());

    public ElneroEntitySpec translate(EntitySpecStub stub) throws TypeInstantiationException, XmlSerializationException {
        FieldsSerializer ser = new FieldsSerializer();
        // Property descriptors are read first because the spec constructor needs them.
        PropertyConfiguration properties = ser.readSerializationStub(stub.Properties);

        // The entity type ID and category cannot contain any characters that are
        // invalid within a filename.
        String id = FileUtilities.removePathChangeCharacters(stub.ID);
        String category = FileUtilities.removePathChangeCharacters(stub.Category);

        ElneroEntitySpec spec = new ElneroEntitySpec(id, properties);
        if (stub.Properties != null) {
            // Expressions are stored in the XML with escaped line breaks and unescaped here; the
            // writing side escapes them again.
            spec.setImageExpression(StringUtilities.unescapeNewlines(stub.Properties.getImageExpression()));
            spec.setDisplayValueExpression(StringUtilities.unescapeNewlines(stub.Properties.getDisplayValueExpression()));
        }
        spec.setBaseEntitySpecs(translateBaseEntityStubs(stub.BaseEntities));
        spec.setDescription(stub.Description);
        spec.setDisplayName(stub.Name);
        spec.setDisplayNamePlural(stub.PluralName);
        if (!StringUtilities.isNullOrEmpty(category)) {
            spec.setDefaultCategory(category);
        } else {
            // A category left empty after path characters are removed also falls back here.
            spec.setDefaultCategory("My Entities");
        }
        // An icon resource name wins over inline base64 data when both are present.
        if (stub.LargeIconResource != null)
            spec.setLargeIconResource(stub.LargeIconResource);
        else if (stub.LargeIcon != null)
            spec.setLargeIcon(decodeIcon(stub.LargeIcon));
        
        // A spec with neither icon form still gets a bundled unknown-entity image.
        if (spec.getLargeIconResource() == null && spec.getLargeIcon() == null)
            spec.setLargeIcon(ImageUtilities.loadImage("com/dalnono/elnero/entity/registry/UnknownEntity24.png"));
        
        if (stub.SmallIconResource != null)
            spec.setSmallIconResource(stub.SmallIconResource);
        else if (stub.SmallIcon != null)
            spec.setSmallIcon(decodeIcon(stub.SmallIcon));
        // The small icon is scaled down to 16 pixels from the large one, so this step must run
        // after the large-icon steps above.
        if(spec.getSmallIconResource() == null && spec.getSmallIcon() == null)
            spec.setSmallIcon(ImageUtils.smartSize(ImageUtils.createBufferedImage(spec.getLargeIcon()), 16));

        // The allowedRoot attribute is stored as the toolbox-item flag.
        spec.setToolboxItem(stub.IsAllowedRoot);
        spec.setVisible(stub.Visible);
        spec.setHelpUrl(stub.HelpUrl);
        spec.setHelpText(stub.HelpText);
        if (!StringUtilities.isNullOrEmpty(stub.ClassName)) {
            try {
                // Classes are resolved through the class loader registered in the global Lookup,
                // and initialize=false avoids running static initializers just to check the type.
                ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
                Class clazz = Class.forName(stub.ClassName, false, cl);
                if (ElneroEntity.class.isAssignableFrom(clazz)) {
                    spec.setInstanceClass(clazz);
                } else {
                    // A class that loads but does not implement ElneroEntity fails the whole
                    // translation instead of being ignored.
                    throw new TypeInstantiationException("Class " + stub.ClassName + " does not implement interface ElneroEntity.");
                }
            } catch (ClassNotFoundException ex) {
                throw new TypeInstantiationException("Could not find class " + stub.ClassName, ex);
            }
        }
        if (stub.ConversionOrder != null) {
            // A non-numeric value throws NumberFormatException, which is unchecked, so translate
            // ends without returning a spec.
            spec.setConversionOrder(Integer.parseInt(stub.ConversionOrder));
        }
        spec.setConverter(this.getConverter(stub.Converter, stub.Properties));
        spec.setColor(getColor(stub.Color));
        if (stub.Actions != null)
            spec.setActions(getActionsFromStubs(stub.Actions));
        if (stub.Overlays != null) {
            // Each overlay stub becomes a descriptor, and all of them are gathered into a new
            // OverlayDescriptorSet.
            final OverlayDescriptorSet overlays = stub.Overlays.stream()
                    .map(o -> new OverlayDescriptor(o.propertyName, o.position, o.type))
                    .collect(Collectors.toCollection(OverlayDescriptorSet::new));
            spec.setOverlaySet(overlays);
        }

        return spec;
    }
    
    private List<String> translateBaseEntityStubs(List<BaseEntityStub> baseEntities) {
        List<String> baseEntitySpecs = new ArrayList<String>();
        if (baseEntities != null) {
            for (BaseEntityStub baseEntityStub : baseEntities) {
                // Whitespace around the XML text content is removed so base type names compare
                // exactly.
                baseEntitySpecs.add(baseEntityStub.getText().trim());
            }
        }
        return baseEntitySpecs;
    }
    
    private EntityConverter getConverter(ConverterStub converterStub, PropertiesStub propertiesStub){
        return EntityConverterTranslator.translate(converterStub, propertiesStub);
    }

    private static Color getColor(String stub) {
        if (StringUtilities.isNullOrEmpty(stub)) {
            return null;
        } else {
            // Accepts Integer.decode forms such as #FF8000 or 0xFF8000 and throws
            // NumberFormatException on anything else.
            return Color.decode(stub);
        }
    }

    private Image decodeIcon(String icon) {
        Image img = null;
        try {
            // A decode failure is printed, and null is returned instead of an exception being
            // thrown.
            img = ImageUtils.base64Decode(icon);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return img;
    }
    
    private List<SpecActionDescriptor> getActionsFromStubs(List<ActionStub> actionStubs) {
        List<SpecActionDescriptor> descs = new ArrayList(actionStubs.size());
        for (ActionStub actionStub : actionStubs) {
            SpecActionDescriptor ainfo = new SpecActionDescriptor(actionStub.Type, actionStub.Name, actionStub.DisplayName, actionStub.Config);
            descs.add(ainfo);
        }
        return descs;
    }

    public EntitySpecStub translate(ElneroEntitySpec spec) throws XmlSerializationException {
        EntitySpecStub stub = new EntitySpecStub();
        // A spec without an explicit instance class writes no entityClass attribute.
        if (spec.getInstanceClass() != null)
            stub.ClassName = spec.getInstanceClass().getName();
        stub.BaseEntities = translateBaseEntities(spec.getBaseEntitySpecs());
        // Conversion order is always written, even when the source XML never set it.
        stub.ConversionOrder = String.valueOf(spec.getConversionOrder());
        // Only a RegexEntityConverter is written out; for any other converter the Converter
        // element is omitted.
        if(spec.getConverter() instanceof RegexEntityConverter)
            stub.Converter = translateConverter((RegexEntityConverter)spec.getConverter());
        stub.Description = spec.getDescription();
        stub.HelpText = spec.getHelpText();
        stub.HelpUrl = spec.getHelpUrl();
        stub.ID = spec.getTypeName();
        stub.IsAllowedRoot = spec.isToolboxItem();
        stub.Visible = spec.isVisible();
        stub.Name = spec.getDisplayName();
        stub.PluralName = spec.getDisplayNamePlural();
        stub.Category = spec.getDefaultCategory();
        stub.SmallIconResource = spec.getSmallIconResource();
        // Inline icon data is written only when no resource name exists, matching the preference
        // used when reading.
        if (stub.SmallIconResource == null && spec.getSmallIcon() != null)
            stub.SmallIcon = encodeIcon(spec.getSmallIcon());
        stub.LargeIconResource = spec.getLargeIconResource();
        if (stub.LargeIconResource == null && spec.getLargeIcon() != null)
            stub.LargeIcon = encodeIcon(spec.getLargeIcon());
        stub.Color = getColorName(spec.getColor());
        FieldsSerializer ser = new FieldsSerializer();
        stub.Properties = ser.createSerializationStub(spec.getPropertyConfiguration());
        // getImageExpression returns an Optional here; an empty one is passed on as null.
        stub.Properties.setImageExpression(StringUtilities.escapeNewlines(spec.getImageExpression().orElse(null)));
        stub.Properties.setDisplayValueExpression(StringUtilities.escapeNewlines(spec.getDisplayValueExpression()));
        stub.Actions = getStubsFromActions(spec.getActions());
        stub.Overlays = getStubsFromOverlays(spec.getOverlaySet());
        return stub;
    }
    
    private List<BaseEntityStub> translateBaseEntities(List<String> baseEntities) {
        List<BaseEntityStub> baseEntityStubs = new ArrayList<BaseEntityStub>();
        for (String baseEntity : baseEntities) {
            // The "elnero.Unknown" base type is not written out.
            if(!"elnero.Unknown".equals(baseEntity)){
                BaseEntityStub beStub = new BaseEntityStub();
                beStub.setText(baseEntity);
                baseEntityStubs.add(beStub);
            }
        }
        // Returning null instead of an empty list keeps the BaseEntities element out of the XML.
        return baseEntityStubs.isEmpty() ? null : baseEntityStubs;
    }

    private static String encodeIcon(Image icon) {
        String enc = null;
        if (icon != null) {
            try {
                enc = ImageUtils.base64Encode(icon, "png");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return enc;
    }

    private ConverterStub translateConverter(RegexEntityConverter converter) {
        ConverterStub stub = null;
        if (converter != null) {
            stub = new ConverterStub();

            // toString gives back the pattern text that was passed to init.
            stub.Regex = converter.toString();
            List<String> groupsToProperties = converter.getProperties();
            if (groupsToProperties != null) {
                stub.Groups = new LinkedList<RegexGroup>();
                // Order is kept so that the n-th RegexGroup still maps to capture group n when
                // read back.
                for (int i = 0; i < groupsToProperties.size(); i++) {
                    RegexGroup regexGroup = new RegexGroup();
                    regexGroup.Property = groupsToProperties.get(i);
                    stub.Groups.add(regexGroup);
                }
            }
        }

        return stub;
    }

    // Written as "#RRGGBB" so that getColor can decode it again.
    private static String getColorName(Color color) {
        // Masking with 0xFFFFFF drops alpha; e.g. opaque (255,128,0) has getRGB 0xFFFF8000, which
        // masks to 0xFF8000 and is written as #FF8000.
        return color == null ? null : String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }
    
    private List<ActionStub> getStubsFromActions(List<SpecActionDescriptor> descriptors) {
        List<ActionStub> stubs = null;
        if (descriptors != null) {
            // Each descriptor becomes a stub with the same four fields that the reading side
            // passes to SpecActionDescriptor.
            stubs = new ArrayList(descriptors.size());
            for (SpecActionDescriptor descriptor : descriptors) {
                ActionStub actionStub = new ActionStub();
                actionStub.Type = descriptor.getType();
                actionStub.Name = descriptor.getName();
                actionStub.DisplayName = descriptor.getDisplayName();
                actionStub.Config = descriptor.getConfig();
                stubs.add(actionStub);
            }
        }
        return stubs;
    }

    List<OverlayStub> getStubsFromOverlays(final OverlayDescriptorSet overlaySet) {
        // An empty set is written as null, so no Overlays element appears.
        if (overlaySet == null || overlaySet.isEmpty()) {
            return null;
        } else {
            final List<OverlayStub> result = new ArrayList<>(overlaySet.size());
            for (final OverlayDescriptor overlay : overlaySet) {
                final OverlayStub stub = new OverlayStub();
                stub.propertyName = overlay.getPropertyName();
                // Position and type are stored by their code fields, which the stub carries back
                // into the OverlayDescriptor constructor on reading.
                stub.position = overlay.getPosition().code;
                stub.type = overlay.getType().type;
                result.add(stub);
            }
            return result;
        }
    }
}
