package com.dalnono.elnero.transform.runner.api;

/**
 * Identifies the transforms started by one run request, to cancel them or ask if they still run.
 */
public final class TransformsHandle {
}
