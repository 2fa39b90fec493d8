/*
 * Mutable result of one cloud graph request. The state starts as whatever the caller passes in and
 * may be overwritten as the response is examined. Graph metadata is set only when a response body
 * was parsed.
 */
package com.elnero.cloud.lock;

import com.dalnono.elnero.serializers.json.GraphMeta;

public class CloudGraphQueryResult {

    private CloudGraphQueryState queryState;
    private GraphMeta graphMeta;

    public CloudGraphQueryResult(CloudGraphQueryState queryState) {
        this.queryState = queryState;
    }

    /**
     * Replaces the state; CloudGraphQueryUtils starts from FAILED and calls this once it learns
     * more.
     */
    public void setQueryResult(CloudGraphQueryState queryState) {
        this.queryState = queryState;
    }

    public void setGraphMeta(GraphMeta graphMeta) {
        this.graphMeta = graphMeta;
    }

    public CloudGraphQueryState getQueryState() {
        return queryState;
    }

    public GraphMeta getGraphMeta() {
        return graphMeta;
    }
}
