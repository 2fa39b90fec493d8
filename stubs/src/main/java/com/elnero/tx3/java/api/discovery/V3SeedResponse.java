// Stand-in for the transform server API library (v3 JSON protocol): the seed (discovery) answer of a server.
package com.elnero.tx3.java.api.discovery;

import java.util.ArrayList;
import java.util.List;

public class V3SeedResponse {
    private List<V3TransformApplication> transformApplications = new ArrayList<>();

    public List<V3TransformApplication> getTransformApplications() {
        return transformApplications;
    }
}
