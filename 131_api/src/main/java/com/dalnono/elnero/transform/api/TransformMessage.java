/*
 * Holds one message raised during a transform: text, severity, numeric code, timestamp and a flag
 * for whether it must be logged. Constructors chain into the five-argument one, which defaults
 * code to 0, logging to off and a null timestamp to the current time. The text-only constructor
 * also picks Info severity. Setters keep the fields mutable, and the timestamp setter repeats the
 * null-to-now rule, so getTimestamp never returns null.
 */
package com.dalnono.elnero.transform.api;

import java.util.Date;

public class TransformMessage {
    public static enum Severity { Debug, Info, Warning, Error};
    
    private Date _timestamp;
    private String _text;
    private Severity _severity;
    private int _code;
    private boolean _log = false;

    public TransformMessage(String text) {
        this(null, Severity.Info, text);
    }
    
    public TransformMessage(Severity severity, String text) {
        this(null, severity, text);
    }

    public TransformMessage(Date timestamp, Severity severity, String text) {
        this(timestamp, severity, text, 0, false);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, boolean logged) {
        this(timestamp, severity, text, 0, logged);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, int code) {
        this(timestamp, severity, text, code, false);
    }
    
    /**
     * Every other constructor ends here; severity and text are stored as given, so either may be
     * null.
     */
    public TransformMessage(Date timestamp, Severity severity, String text, int code, boolean logged) {
        _timestamp = timestamp != null ? timestamp : new Date();
        _severity = severity;
        _text = text;
        _code = code;
        _log = logged;
    }
    
    public Date getTimestamp() {
        return this._timestamp;
    }

    public void setTimestamp(Date timestamp) {
        // Passing null stamps the current time rather than clearing the field.
        _timestamp = timestamp != null ? timestamp : new Date();
    }
    
    public String getText() {
        return this._text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public Severity getSeverity() {
        return this._severity;
    }

    public void setSeverity(Severity severity) {
        this._severity = severity;
    }

    public int getCode() {
        return this._code;
    }

    public void setCode(int code) {
        this._code = code;
    }

    public boolean mustLog() {
        return this._log;
    }
    
    public void setMustLog(boolean logged) {
        this._log = logged;
    }
}
