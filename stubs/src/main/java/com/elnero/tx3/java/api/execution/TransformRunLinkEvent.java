// Stand-in for the transform server API library (v3 JSON protocol): a link added or deleted by a run.
package com.elnero.tx3.java.api.execution;

public class TransformRunLinkEvent extends TransformRunEventData {
    private Link link;

    public Link getLink() {
        return link;
    }
}
