package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Request to create a graph, optionally with a name.
 */
@Root(name = "newgraph", strict = false)
public class RequestNewGraphStub extends OrderedStub {
    @Attribute(name = "name", required = false)
    @SerializedName("name")
    private String _name;

    public String getName() {
        return _name;
    }
}
