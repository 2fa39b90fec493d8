// Stand-in for the transform server API library (v3 JSON protocol): the input of a graph transform.
package com.elnero.tx3.java.api.execution;

import java.util.List;

public class Graph {
    private List<Entity> entities;
    private List<Link> links;

    private Graph() {
    }

    public Graph(List<Entity> entities, List<Link> links) {
        this.entities = entities;
        this.links = links;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Link> getLinks() {
        return links;
    }
}
