/*
 * Update request: a graph snippet to merge into the graph numbered gid, with optional
 * merge-strategy names for entities and links.
 */
package com.dalnono.elnero.graph.external.text.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "update", strict = false)
public class RequestUpdateStub extends GraphSnippetStub {
    @Attribute(name = "gid", required = false)
    @SerializedName("gid")
    private Integer _gid;
    /**
     * Text parsed by translateMergeStrategy, such as "keep old" or "update". If absent it stays
     * null, which means prefer new.
     */
    @Attribute(name = "ems", required = false)
    @SerializedName("ems")
    private String _entityMergeStrategy;
    /**
     * Same vocabulary and default as the entity strategy, applied to links.
     */
    @Attribute(name = "lms", required = false)
    @SerializedName("lms")
    private String _linkMergeStrategy;

    public void setGid(Integer gid) {
        _gid = gid;
    }

    public Integer getGid() {
        return _gid;
    }

    public String getEntityMergeStrategy() {
        return _entityMergeStrategy;
    }

    public String getLinkMergeStrategy() {
        return _linkMergeStrategy;
    }

}
