// Stand-in for the transform server API library (v3 JSON protocol): the body of POST <app>/transforms/{id}/run: a graph or a list of entities, the settings and the entity limit.
package com.elnero.tx3.java.api.execution;

import java.util.ArrayList;
import java.util.List;

public class TransformRunRequest {
    private Graph graph;
    private List<Entity> entities;
    private List<TransformRunSetting> settings = new ArrayList<>();
    private int limits;

    private TransformRunRequest() {
    }

    public static RequestBuilder builder(Graph graph) {
        RequestBuilder builder = new RequestBuilder();
        builder.request.graph = graph;
        return builder;
    }

    public static RequestBuilder builder(List<Entity> entities) {
        RequestBuilder builder = new RequestBuilder();
        builder.request.entities = entities;
        return builder;
    }

    public Graph getGraph() {
        return graph;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<TransformRunSetting> getSettings() {
        return settings;
    }

    public int getLimits() {
        return limits;
    }

    public static class RequestBuilder {
        private final TransformRunRequest request = new TransformRunRequest();

        public RequestBuilder settings(List<TransformRunSetting> settings) {
            request.settings = settings;
            return this;
        }

        public RequestBuilder limits(int limit) {
            request.limits = limit;
            return this;
        }

        public TransformRunRequest build() {
            return request;
        }
    }
}
