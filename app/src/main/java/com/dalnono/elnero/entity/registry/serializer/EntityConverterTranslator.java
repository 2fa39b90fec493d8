/*
 * Builds the EntityConverter for an entity spec from its Converter stub and the spec's properties
 * stub. A named type selects a built-in converter, and a regex with a properties stub yields a
 * RegexEntityConverter. Every other case, including a null stub or an unknown type, falls back to
 * the shared AllEntityConverter instance.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.registry.converter.AllEntityConverter;
import com.dalnono.elnero.entity.registry.converter.PhoneNumberEntityConverter;
import com.dalnono.elnero.entity.registry.converter.RegexEntityConverter;
import com.dalnono.elnero.typing.serializer.PropertiesStub;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

/**
 * Utility class to translate between EntityConverters and EntityConverterStubs.
 *
 */
class EntityConverterTranslator {
    private static final Logger LOG = Logger.getLogger(EntityConverterTranslator.class.getName());

    public static EntityConverter translate(ConverterStub stub, PropertiesStub propertiesStub) {
        if (stub != null) {
            if (!StringUtilities.isNullOrEmpty(stub.type)) {
                if ("elnero.phonenumber".equals(stub.type)) {
                    return new PhoneNumberEntityConverter();
                } else {
                    LOG.log(Level.WARNING, "Unknown Entity Converter type: {0}", stub.type);
                }
            } else {
                // A regex is used only when the properties stub exists, since the main property
                // name comes from it.
                if (stub.Regex != null && propertiesStub != null) {
                    return createRegexConverter(stub, propertiesStub);
                }
            }
        }

        return AllEntityConverter.instance();
    }

    private static EntityConverter createRegexConverter(ConverterStub stub, PropertiesStub propertiesStub) {

        RegexEntityConverter converter = new RegexEntityConverter();
        try {
            converter.init(stub.Regex);
        } catch (PatternSyntaxException ex) {
            LOG.log(Level.WARNING, "Invalid regex: {0}", ex.getMessage());
        }
        converter.setMainProperty(propertiesStub.getValueProperty());
        if (stub.Groups != null) {
            List<String> groupsToProperties = new ArrayList<String>();
            for (RegexGroup regexGroup : stub.Groups) {
                // Null property names are kept so that later groups keep their position;
                // RegexEntityConverter skips such entries.
                groupsToProperties.add(regexGroup.Property);
            }
            converter.setProperties(groupsToProperties);
        }

        return converter;
    }
}
