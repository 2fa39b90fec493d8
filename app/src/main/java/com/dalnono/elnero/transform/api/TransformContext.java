/*
 * Context handed to a transform. It offers progress overloads that combine text, percent and an
 * indeterminate flag, logging tagged by severity, a cancellation check, and lookup of named inputs
 * with an optional typed default.
 */
package com.dalnono.elnero.transform.api;

public interface TransformContext {
    void updateProgress(String text);
    void updateProgress(String text, int percent);
    void updateProgress(int percent);
    void updateProgress(String text, boolean indeterminate);
    void updateProgress(String text, int percent, boolean indeterminate);
    void updateProgress(int percent, boolean indeterminate);
    void log(String text, TransformMessage.Severity severity);

    boolean isCancelled();

    Object getInput(String name);
    <T> T getInput(String name, T defaultValue);
}
