/*
 * Lists the fixed special properties written for entities and links. Each constant pairs a JSON
 * id, a display name, the Java value type used to find a type descriptor, and the class it applies
 * to (entity or link). get finds a constant by its id, and toDisplayDescriptor turns a constant
 * into a display descriptor that is hidden for every constant except ATTACHMENTS.
 */
package com.dalnono.elnero.serializers.json;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.OverlayDescriptorSet;

import java.awt.Color;
import java.util.Optional;
import java.util.stream.Stream;

public enum NeoSpecialProperty {
    //all entities
    VALUE("value", "Value", String.class, ElneroEntity.class),
    DISPLAY_VALUE("displayValue", "Display Value", String.class, ElneroEntity.class),
    /**
     * Long-typed constants are written with int's type descriptor, because NeoJsonWriter narrows
     * long to int.
     */
    BOOKMARK("bookmark", "Bookmark", Long.class, ElneroEntity.class),
    NOTES("notes", "Notes", String.class, ElneroEntity.class),
    SHOW_NOTES("showNotes", "Show Notes", Boolean.class, ElneroEntity.class),
    WEIGHT("weight", "Weight", Long.class, ElneroEntity.class),
    IMAGE("image", "Image", String.class, ElneroEntity.class),
    DISPLAY_INFO("displayinfo", "Display Info", DisplayInformationCollection.class, ElneroEntity.class),
    /**
     * NeoJsonWriter also uses this type to drop Attachments-typed ordinary properties, since
     * attachments are written under this id instead.
     */
    ATTACHMENTS("attachments", "Attachments", Attachments.class, ElneroEntity.class),
    OVERLAYS("overlays", "overlays", OverlayDescriptorSet.class, ElneroEntity.class),

    //links
    LABEL("label", "Label", String.class, ElneroLink.class),
    SHOW_LABEL("showLabel", "Show Label", Long.class, ElneroLink.class),
    COLOR("color", "Color", Color.class, ElneroLink.class),
    STYLE("style", "Style", Long.class, ElneroLink.class),
    THICKNESS("thickness", "Thickness", Long.class, ElneroLink.class),
    DESCRIPTION("description", "Description", String.class, ElneroLink.class),
    TRANSFORM_ID("transformId", "Transform ID", String.class, ElneroLink.class),
    TRANSFORM_NAME("transformName", "Transform Name", String.class, ElneroLink.class),
    TRANSFORM_VERSION("transformVersion", "Transform Version", String.class, ElneroLink.class),
    TRANSFORM_DATE("transformDate", "Transform Date", DateTime.class, ElneroLink.class),


    ;

    /**
     * Matches the id exactly and case-sensitively, so "displayInfo" is not found, only
     * "displayinfo"; an unknown name gives an empty Optional. The ids are distinct, so at most one
     * constant matches.
     */
    public static Optional<NeoSpecialProperty> get(String name) {
        return Stream.of(values())
                .filter(prop -> prop.getId().equals(name))
                .findAny();
    }

    private final String id;
    private final String displayName;
    private final Class type;
    /**
     * ElneroEntity or ElneroLink, marking which kind of object the property belongs to.
     */
    private final Class target;

    NeoSpecialProperty(String id, String displayName, Class type, Class target) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Class getType() {
        return type;
    }

    public Class getTarget() {
        return target;
    }

    public DisplayDescriptor toDisplayDescriptor() {
        final DisplayDescriptor dd = new DisplayDescriptor(getType(), getId(), getDisplayName());
        // Only ATTACHMENTS stays visible; every other special property is marked hidden.
        dd.setHidden(this != NeoSpecialProperty.ATTACHMENTS);
        return dd;
    }
}
