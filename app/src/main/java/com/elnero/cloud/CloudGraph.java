/*
 * Holds what the client knows about one cloud graph: its local graph ID, its cloud graph ID, a
 * version string that can be changed later, whether it may be edited, and two names. The
 * three-argument constructor leaves the local ID, version and display name null;
 * CloudGraphRegistry treats an entry without a version as a copy that cannot be saved back.
 */
package com.elnero.cloud;

import com.dalnono.elnero.core.GraphID;

public class CloudGraph {

    /**
     * A cloud character followed by a space, so it can be put directly in front of text.
     */
    public static final String CLOUD_SYMBOL = "\u2601 ";

    private final GraphID elneroGraphID;
    private final GraphID cloudGraphID;
    private String version;
    /**
     * A Boolean that may be null; CloudGraphRegistry.isEditable counts null the same as false.
     */
    private final Boolean editable;
    private final String name;
    private final String displayName;

    public CloudGraph(GraphID cloudGraphID, String name, Boolean editable) {
        this(null, cloudGraphID, null, name, editable, null);
    }

    public CloudGraph(GraphID elneroGraphID, GraphID cloudGraphID, String version, String name, Boolean editable, String displayName) {
        this.elneroGraphID = elneroGraphID;
        this.cloudGraphID = cloudGraphID;
        this.version = version;
        this.name = name;
        this.editable = editable;
        this.displayName = displayName;
    }

    public GraphID getElneroGraphID() {
        return elneroGraphID;
    }

    public GraphID getCloudGraphId() {
        return cloudGraphID;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Version is the only field that can change after construction.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean isEditable() {
        return editable;
    }

    public String getDisplayName() {
        return displayName;
    }
}
