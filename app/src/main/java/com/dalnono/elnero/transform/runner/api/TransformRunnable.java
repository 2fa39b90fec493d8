package com.dalnono.elnero.transform.runner.api;

/**
 * One transform running on the transform runner.
 */
public interface TransformRunnable {
    /**
     * The context this transform was started with.
     */
    TransformRunContext getContext();

    /**
     * The latest progress message of the transform, null before the first.
     */
    String getLastMessage();
}
