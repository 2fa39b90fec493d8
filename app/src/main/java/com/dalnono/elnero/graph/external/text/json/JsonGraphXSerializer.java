package com.dalnono.elnero.graph.external.text.json;

import com.dalnono.elnero.graph.external.text.stubs.RequestStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseStub;
import com.google.gson.Gson;

/**
 * JSON form of the GraphX requests and responses, with the stubs' serialized names.
 */
public class JsonGraphXSerializer {
    private final Gson _gson = new Gson();

    public RequestStub fromJson(String json) {
        // Null or empty JSON gives null, not an exception.
        return _gson.fromJson(json, RequestStub.class);
    }

    public String toJson(RequestStub request) {
        return _gson.toJson(request);
    }

    public String toJson(ResponseStub response) {
        return _gson.toJson(response);
    }
}
