/*
 * Builds the value of the traceparent header as version, trace id, span id and flags joined by
 * hyphens, e.g. "00-<32 hex>-<16 hex>-01". create starts a new trace, while resetSpanId keeps the
 * trace id and draws a new span id.
 */
package com.dalnono.elnero.util;

import java.util.UUID;

/** 
 * Trace context identifier sent in the {@code traceparent} header.
 */
public class TraceContextId
{
    public final static String TRACE_CONTEXT_ID_KEY_HEADER = "traceparent";

    private final String versionId = "00";
    private final String traceId;
    private final String spanId;
    private final String traceFlags = "01";

    private TraceContextId()
    {
        this.traceId = generateTraceId();
        this.spanId = generateSpanId();
    }

    private TraceContextId(String traceId)
    {
        this.traceId = traceId; // Kept the same as for the previous span
        this.spanId = generateSpanId();
    }

    public static TraceContextId create()
    {
        return new TraceContextId();
    }

    public static TraceContextId resetSpanId(TraceContextId toReset)
    {
        return new TraceContextId(toReset.traceId);
    }

    private static String generateTraceId()
    {
        // A random UUID without its hyphens is exactly 32 lowercase hex characters, so this
        // substring keeps it whole; the span id keeps only the first 16.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 32);
    }

    private static String generateSpanId()
    {
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }

    @Override
    public synchronized String toString()
    {
        return String.format("%s-%s-%s-%s", versionId, traceId, spanId, traceFlags);
    }
}
