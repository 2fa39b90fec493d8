/*
 * Reply to a graph request. The snippet is filled by the compact writer and then trimmed to the
 * requested parts, with an optional graph number and name.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "graph", strict = false)
public class ResponseGraphStub extends GraphSnippetStub {
    /**
     * Both attributes are optional, so a null value is left out of the output.
     */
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
