/*
 * Reply to an update request. TextGraphXTranslator.translateUpdateResult fills its entity and link
 * lists with each request stub's num and the ID that resulted.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "update", strict = false)
public class ResponseUpdateStub extends GraphSnippetStub {
    /**
     * Optional graph number; null is left out of the output.
     */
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
