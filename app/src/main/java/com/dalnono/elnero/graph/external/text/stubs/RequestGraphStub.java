/*
 * Request for one graph's contents, read from a "graph" element or JSON object: the snippet lists
 * the entities and links wanted, plus an optional graph number.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "graph", strict = false)
public class RequestGraphStub extends GraphSnippetStub {
    /**
     * Optional; null when the attribute is absent.
     */
    @Attribute(name = "gid", required = false)
    @SerializedName("gid")
    private Integer _gid;

    public void setGid(Integer gid) {
        _gid = gid;
    }

    public Integer getGid() {
        return _gid;
    }

}
