// Stand-in for the transform server API library (v3 JSON protocol): a transform as a server lists it.
package com.elnero.tx3.java.api.discovery;

import com.elnero.tx3.java.api.execution.TransformInputType;

import java.util.ArrayList;
import java.util.List;

public class TransformDefinition {
    private String name;
    private String displayName;
    private String description;
    private String author;
    private String owner;
    private String disclaimer;
    private String version;
    private int maxEntityInputCount;
    private int maxEntityOutputCount;
    private Input input = new Input();
    private Output output = new Output();
    private List<TransformSetting> transformSettings = new ArrayList<>();

    /** The entity types a transform takes, and whether it runs per entity or on the graph. */
    public static class Input {
        private TransformInputType type = TransformInputType.ENTITY;
        private List<String> typeIds = new ArrayList<>();

        public TransformInputType getType() {
            return type;
        }

        public List<String> getTypeIds() {
            return typeIds;
        }
    }

    public static class Output {
        private List<String> typeIds = new ArrayList<>();

        public List<String> getTypeIds() {
            return typeIds;
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getOwner() {
        return owner;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getVersion() {
        return version;
    }

    public int getMaxEntityInputCount() {
        return maxEntityInputCount;
    }

    public int getMaxEntityOutputCount() {
        return maxEntityOutputCount;
    }

    public Input getInput() {
        return input;
    }

    public Output getOutput() {
        return output;
    }

    public List<TransformSetting> getTransformSettings() {
        return transformSettings;
    }
}
