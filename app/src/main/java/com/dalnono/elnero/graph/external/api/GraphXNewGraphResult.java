package com.dalnono.elnero.graph.external.api;

/**
 * The GraphX id and name of a graph created through GraphX.
 */
public class GraphXNewGraphResult {
    private final int _gid;
    private final String _name;

    public GraphXNewGraphResult(int gid, String name) {
        // gid is the GraphX id of the new graph, the one getGraphID and update take.
        _gid = gid;
        _name = name;
    }

    public int getGid() {
        return _gid;
    }

    public String getName() {
        return _name;
    }
}
