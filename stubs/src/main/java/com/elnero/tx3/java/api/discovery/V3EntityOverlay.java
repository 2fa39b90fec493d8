// Stand-in for the transform server API library (v3 JSON protocol): an overlay drawn on an entity.
package com.elnero.tx3.java.api.discovery;

public class V3EntityOverlay {

    /** The nine positions, named by the client's position codes. */
    public enum OverlayPosition {
        NW, N, NE, W, C, E, SW, S, SE
    }

    public enum OverlayType {
        TEXT, IMAGE, COLOUR;

        /** Case-insensitive; "color" is COLOUR; null when nothing matches. */
        public static OverlayType fromType(String type) {
            if ("color".equalsIgnoreCase(type)) {
                return COLOUR;
            }
            for (OverlayType t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return null;
        }
    }

    private String propertyName;
    private OverlayPosition position;
    private OverlayType type;

    private V3EntityOverlay() {
    }

    public V3EntityOverlay(String propertyName, OverlayPosition position, OverlayType type) {
        this.propertyName = propertyName;
        this.position = position;
        this.type = type;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public OverlayPosition getPosition() {
        return position;
    }

    public OverlayType getType() {
        return type;
    }
}
