/*
 * Request to remove the entities and links listed in the snippet from the graph whose number is
 * gid.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "remove", strict = false)
public class RequestRemoveStub extends GraphSnippetStub {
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
