package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalField;
import com.dalnono.elnero.transform.protocol.v2api.messaging.DisplayInfo;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.serializer.OverlayStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translates entities to and from their version 2 message form: the value property's text is the
 * Value, every other property with a value a field holding its text, then weight, bookmark and
 * display information; overlays are only read back, as the message form has no way to set them.
 * Fields name the entity's properties as they are.
 */
class EntityTranslator {
    private static final Logger LOG = Logger.getLogger(EntityTranslator.class.getName());
    private static final EntityTranslator INSTANCE = new EntityTranslator();

    static EntityTranslator instance() {
        return INSTANCE;
    }

    EntityDescriptor translate(ElneroEntity entity, EntityRegistry registry) {
        EntityDescriptor desc = new EntityDescriptor(V2EntitySpecTranslator.getDefault().getV2TypeName(entity.getTypeName()));
        PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, entity, true);
        for (PropertyDescriptor pd : entity.getProperties()) {
            Object value = entity.getValue(pd);
            String text = value == null ? null : Converter.convertTo(value, (Class<Object>) pd.getType());
            if (pd.equals(valueProperty)) {
                desc.setValue(text == null ? "" : text);
            } else if (text != null) {
                desc.getFields().add(new AdditionalField(pd.getName(), pd.getDisplayName(), text));
            }
        }
        desc.setWeight(entity.getWeight());
        if (entity.getBookmark() >= 0) {
            desc.setBookmark(Integer.toString(entity.getBookmark()));
        }
        if (entity.getDisplayInformation() != null) {
            for (DisplayInformation info : entity.getDisplayInformation()) {
                desc.getDisplayInformation().add(new DisplayInfo(info.getName(), info.getValue()));
            }
        }
        return desc;
    }

    List<ElneroEntity> toEntities(Collection<EntityDescriptor> entities, EntityFactory factory, EntityRegistry registry) throws TypeInstantiationException {
        List<ElneroEntity> result = new ArrayList<>();
        if (entities != null) {
            for (EntityDescriptor desc : entities) {
                result.add(toEntity(desc, factory, registry));
            }
        }
        return result;
    }

    /**
     * A field of a property the type has is read into the property's type; one that does not read
     * is logged and skipped. Other fields become text properties.
     */
    private ElneroEntity toEntity(EntityDescriptor desc, EntityFactory factory, EntityRegistry registry) throws TypeInstantiationException {
        ElneroEntity entity = factory.createInstance(V2EntitySpecTranslator.getDefault().getV3TypeName(desc.getTypeName()), false, true);
        PropertyDescriptor valueProperty = InheritanceHelper.getValueProperty(registry, entity, true);
        if (valueProperty != null && desc.getValue() != null) {
            entity.setValue(valueProperty, Converter.convertFrom(desc.getValue(), valueProperty.getType()));
        }
        for (AdditionalField field : desc.getFields()) {
            PropertyDescriptor pd = entity.getProperties().get(field.getName());
            if (pd == null) {
                pd = new PropertyDescriptor(String.class, field.getName(), field.getDisplayName());
                entity.addProperty(pd);
            }
            try {
                entity.setValue(pd, Converter.convertFrom(field.getValue(), pd.getType()));
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, "Field {0} of a {1}: {2}", new Object[]{field.getName(), desc.getTypeName(), ex.getMessage()});
            }
        }
        entity.setWeight(desc.getWeight());
        if (desc.getBookmark() != null) {
            entity.setBookmark(Integer.valueOf(desc.getBookmark().trim()));
        }
        if (!desc.getDisplayInformation().isEmpty()) {
            DisplayInformationCollection infos = new DisplayInformationCollection();
            for (DisplayInfo info : desc.getDisplayInformation()) {
                infos.add(info.getName(), info.getValue());
            }
            entity.setDisplayInformation(infos);
        }
        if (desc.getOverlays() != null) {
            for (OverlayStub overlay : desc.getOverlays()) {
                entity.addOverlay(new OverlayDescriptor(overlay.propertyName, overlay.position, overlay.type));
            }
        }
        return entity;
    }

    /**
     * The property of the entity's type that a field names: the field name when the type has that
     * property, else the default.
     */
    String v3PropertyName(EntityDescriptor entity, String property, String defaultValue, EntityRegistry registry) {
        String type = V2EntitySpecTranslator.getDefault().getV3TypeName(entity.getTypeName());
        return InheritanceHelper.getAggregatedProperties(registry, type).get(property) != null ? property : defaultValue;
    }
}
