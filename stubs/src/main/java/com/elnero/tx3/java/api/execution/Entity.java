// Stand-in for the transform server API library (v3 JSON protocol): an entity sent to or returned by a transform.
package com.elnero.tx3.java.api.execution;

import com.elnero.tx3.java.api.discovery.DisplayField;
import com.elnero.tx3.java.api.discovery.V3EntityOverlay;

import java.util.List;

public class Entity {

    /** The client's bookmark numbers: -1 none, 0 to 4 the five bookmark colours. */
    public enum Bookmark {
        NONE(-1), FIRST(0), SECOND(1), THIRD(2), FOURTH(3), FIFTH(4);

        private final int code;

        Bookmark(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static Bookmark fromCode(int code) {
            for (Bookmark b : values()) {
                if (b.code == code) {
                    return b;
                }
            }
            return NONE;
        }
    }

    private String id;
    private String valuePropertyName;
    private String imageExpression;
    private Integer weight;
    private List<Property> properties;
    private List<DisplayField> displayInformation;
    private String type;
    private Bookmark bookmark;
    private List<String> baseEntities;
    private List<V3EntityOverlay> overlays;
    private String note;

    private Entity() {
    }

    public Entity(String id, String valuePropertyName, String imageExpression, Integer weight, List<Property> properties,
            List<DisplayField> displayInformation, String type, Bookmark bookmark, List<String> baseEntities,
            List<V3EntityOverlay> overlays, String note) {
        this.id = id;
        this.valuePropertyName = valuePropertyName;
        this.imageExpression = imageExpression;
        this.weight = weight;
        this.properties = properties;
        this.displayInformation = displayInformation;
        this.type = type;
        this.bookmark = bookmark;
        this.baseEntities = baseEntities;
        this.overlays = overlays;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public String getValuePropertyName() {
        return valuePropertyName;
    }

    public String getImageExpression() {
        return imageExpression;
    }

    public Integer getWeight() {
        return weight;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<DisplayField> getDisplayInformation() {
        return displayInformation;
    }

    public String getType() {
        return type;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public List<String> getBaseEntities() {
        return baseEntities;
    }

    public List<V3EntityOverlay> getOverlays() {
        return overlays;
    }

    public String getNote() {
        return note;
    }
}
