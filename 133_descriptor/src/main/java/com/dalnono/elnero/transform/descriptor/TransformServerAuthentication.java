package com.dalnono.elnero.transform.descriptor;

/**
 * How a transform server authenticates the client.
 */
public enum TransformServerAuthentication {
    None, License, MAC;

    public String getTypeName() {
        return name();
    }

    /**
     * Unknown or missing type names give None.
     */
    public static TransformServerAuthentication get(String typeName) {
        for (TransformServerAuthentication a : values()) {
            if (a.name().equalsIgnoreCase(typeName)) {
                return a;
            }
        }
        return None;
    }
}
