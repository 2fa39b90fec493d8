/*
 * Minimal transform contract: one run method taking no arguments and returning nothing.
 */
package com.dalnono.elnero.transform.api;

public interface Transform {
    void run();
}
