/*
 * Converts link specifications between their serializable stub form and live ElneroLinkSpec
 * objects, in both directions. Reading builds the property configuration first, creates the spec
 * from the stub ID and that configuration, copies the display texts, then binds up to five link
 * styling properties found by fixed keys. Writing copies the texts back and serializes the
 * property configuration.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.serializer.FieldsSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

class LinkSpecTranslator {
    public ElneroLinkSpec translate(LinkSpecStub stub) throws TypeInstantiationException, XmlSerializationException {
        FieldsSerializer serializer = new FieldsSerializer();
        // Properties are read before the spec exists because the ElneroLinkSpec constructor takes
        // the resulting configuration.
        PropertyConfiguration propertyConfig = serializer.readSerializationStub(stub.Properties);
        ElneroLinkSpec spec = new ElneroLinkSpec(stub.ID, propertyConfig);
        spec.setDescription(stub.Description);
        spec.setDisplayName(stub.Name);
        spec.setDisplayNamePlural(stub.PluralName);
        spec.setDefaultCategory(stub.Category);
        
        // Each key below is optional; when the configuration lacks it, get returns null and that
        // spec setter is never called.
        DisplayDescriptorEnumeration properties = propertyConfig.getProperties();
        DisplayDescriptor showLabelProp = properties.get("elnero.link.show-label");
        if(showLabelProp != null)
            spec.setShowLabelProperty(showLabelProp);

        DisplayDescriptor colorProp = properties.get("elnero.link.color");
        if(colorProp != null)
            spec.setColorProperty(colorProp);

        DisplayDescriptor styleProp = properties.get("elnero.link.style");
        if(styleProp != null)
            spec.setStyleProperty(styleProp);

        DisplayDescriptor thicknessProp = properties.get("elnero.link.thickness");
        if(thicknessProp != null)
            spec.setThicknessProperty(thicknessProp);

        DisplayDescriptor isReversedProp = properties.get("elnero.link.is_reversed");
        if(isReversedProp != null)
            spec.setIsReversedProperty(isReversedProp);
        
        return spec;
    }
    
    public LinkSpecStub translate(ElneroLinkSpec spec) throws XmlSerializationException {
        LinkSpecStub stub = new LinkSpecStub();
        stub.Description = spec.getDescription();
        // The stub ID holds the spec's type name, the same value the reading path passes to the
        // constructor as stub.ID.
        stub.ID = spec.getTypeName();
        stub.Name = spec.getDisplayName();
        stub.PluralName = spec.getDisplayNamePlural();
        stub.Category = spec.getDefaultCategory();

        FieldsSerializer serializer = new FieldsSerializer();
        // No separate stub fields are written for the five link styling properties, so reading
        // recovers them only by key lookup in this configuration.
        stub.Properties = serializer.createSerializationStub(spec.getPropertyConfiguration());
        
        return stub;
    }
}
