/*
 * Describes one overlay: the property that supplies it, its type (text, image or colour) and one
 * of nine grid positions. The constructor turns short position codes and type words into enums.
 * Equality and hashing use all three fields, while OverlayDescriptorSet keeps at most one
 * descriptor per position.
 */
package com.dalnono.elnero.core;

import java.util.Objects;

public class OverlayDescriptor {

    public static enum Position {
        /**
         * Each position has a code plus a row and column in a 3x3 grid, with north at row 0 and
         * west at column 0, so SOUTH_EAST is row 2, column 2.
         */
        NORTH_WEST("NW", 0, 0),
        NORTH("N", 0, 1),
        NORTH_EAST("NE", 0, 2),
        WEST("W", 1, 0),
        CENTER("C", 1, 1),
        EAST("E", 1, 2),
        SOUTH_WEST("SW", 2, 0),
        SOUTH("S", 2, 1),
        SOUTH_EAST("SE", 2, 2);
        
        public final String code;
        public final int row;
        public final int column;
        Position(String code, int row, int column){
            this.code = code;
            this.row = row;
            this.column = column;
        }
        
        /**
         * Matches the code ignoring case, so "se" gives SOUTH_EAST. An unknown or null code
         * returns null rather than throwing.
         */
        public static Position valueOfCode(String code){
            for (Position position : Position.values()){
                if (position.code.equalsIgnoreCase(code)) return position;
            }
            return null;
        }
    }
    
    public static enum Type {
        TEXT("text"),
        IMAGE("image"),
        COLOUR("colour");
        
        public final String type;
        Type(String type){
            this.type = type;
        }
        
        /**
         * The spelling "color" is accepted as an alias for COLOUR before the loop. Other words
         * match ignoring case, and an unknown or null word returns null.
         */
        public static Type valueOfType(String type){
            if ("color".equalsIgnoreCase(type)) return COLOUR;
            for (Type enumType : Type.values()) {
                if (enumType.type.equalsIgnoreCase(type)) return enumType;
            }
            return null;
        }
    }

    private String propertyName; // Property
    private Position position;
    private Type type; // eg. text, image
    
    /**
     * An unrecognized position or type string leaves that field null, because both lookups return
     * null instead of throwing.
     */
    public OverlayDescriptor(String propertyName, String position, String type){
        this.setPosition(Position.valueOfCode(position));
        this.setPropertyName(propertyName);
        this.setType(Type.valueOfType(type));
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.propertyName);
        hash = 79 * hash + Objects.hashCode(this.position);
        hash = 79 * hash + Objects.hashCode(this.type);
        return hash;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // This uses instanceof, so a subclass instance can compare equal to a base instance with
        // the same three fields.
        if (!(object instanceof OverlayDescriptor)) {
            return false;
        }
        final OverlayDescriptor other = (OverlayDescriptor) object;
        return Objects.equals(this.propertyName, other.propertyName)
                && Objects.equals(this.position, other.position)
                && Objects.equals(this.type, other.type);
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
