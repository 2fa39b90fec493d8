/*
 * Reply to a remove request: a graph snippet with an optional graph number.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "remove", strict = false)
public class ResponseRemoveStub extends GraphSnippetStub {
    @Attribute(name = "gid", required = false)
    @SerializedName("gid")
    private Integer _gid;

    public Integer getGid() {
        return _gid;
    }

    public void setGid(Integer gid) {
        _gid = gid;
    }

}
