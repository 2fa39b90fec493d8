// Stand-in for the transform server API library (v3 JSON protocol): a run's state and a page of its events (those from the polled event pointer on).
package com.elnero.tx3.java.api.execution;

import java.util.ArrayList;
import java.util.List;

public class TransformRunResult {
    private String runId;
    private RunState state;
    /** All events of the run so far, not only those of this page. */
    private long eventCount;
    private List<TransformRunEvent> events = new ArrayList<>();

    public String getRunId() {
        return runId;
    }

    public RunState getState() {
        return state;
    }

    public long getEventCount() {
        return eventCount;
    }

    public List<TransformRunEvent> getEvents() {
        return events;
    }
}
