/*
 * Reply to a new-graph request, with the created graph's number and name as optional attributes
 * next to the inherited ordering number.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.OrderedStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "newgraph", strict = false)
public class ResponseNewGraphStub extends OrderedStub {
    @Attribute(name = "gid", required = false)
    @SerializedName("gid")
    private Integer _gid;
    @Attribute(name = "name", required = false)
    @SerializedName("name")
    private String _name;

    public Integer getGid() {
        return _gid;
    }

    public void setGid(Integer gid) {
        _gid = gid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

}
