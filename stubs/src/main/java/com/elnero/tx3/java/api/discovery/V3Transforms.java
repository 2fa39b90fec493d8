// Stand-in for the transform server API library (v3 JSON protocol): the answer to GET <app>/transforms.
package com.elnero.tx3.java.api.discovery;

import java.util.ArrayList;
import java.util.List;

public class V3Transforms {
    private List<TransformDefinition> transforms = new ArrayList<>();
    private List<V3OAuthAuthenticatorInfo> oauth = new ArrayList<>();

    public List<TransformDefinition> getTransforms() {
        return transforms;
    }

    public List<V3OAuthAuthenticatorInfo> getOauth() {
        return oauth;
    }
}
