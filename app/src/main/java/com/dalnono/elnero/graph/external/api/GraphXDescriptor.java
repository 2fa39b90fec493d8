package com.dalnono.elnero.graph.external.api;

/**
 * An open graph as GraphX clients see it: its GraphX id and its name.
 */
public class GraphXDescriptor {
    private final int _id;
    private final String _name;

    public GraphXDescriptor(int id, String name) {
        // This is the GraphX id, not a GraphID; GraphXRegistry maps it back.
        _id = id;
        _name = name;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
