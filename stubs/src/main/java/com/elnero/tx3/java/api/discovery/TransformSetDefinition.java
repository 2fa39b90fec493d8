// Stand-in for the transform server API library (v3 JSON protocol): a transform set a server hands out.
package com.elnero.tx3.java.api.discovery;

public class TransformSetDefinition {
    private String name;
    private String description;
    /** The names of the transforms in the set, as the server lists them. */
    private String[] transforms = new String[0];

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getTransforms() {
        return transforms;
    }
}
