package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON form of a whole graph: its name, entities and links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Graph {
    /**
     * Set only in graph JSON handed to other programs (copy as JSON), which is told apart from
     * other text by this key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String schemaVersion;
    private String name;
    /**
     * Entities and links start empty. Without setters they can only be replaced through the
     * constructor.
     */
    private List<Entity> entities = new ArrayList<>();
    private List<Link> links = new ArrayList<>();

    public Graph() {
    }

    /**
     * Stores the given lists themselves, so the caller and this graph share them.
     */
    public Graph(String name, List<Entity> entities, List<Link> links) {
        this.name = name;
        this.entities = entities;
        this.links = links;
    }

    /**
     * Null unless it has been set; with NON_NULL the key is then left out of the JSON.
     */
    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getName() {
        return name;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Link> getLinks() {
        return links;
    }
}
