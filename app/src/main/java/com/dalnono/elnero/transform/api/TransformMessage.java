/*
 * Holds one message produced during a transform: its text, severity, numeric code, timestamp,
 * attached buttons, and a flag for whether it must be logged. Every shorter constructor chains
 * down to the six-argument one. Arguments left out become Info severity (text-only form), code 0,
 * the shared empty button list, and log false. A null timestamp, whether passed to a constructor
 * or to the setter, is replaced by the current time. Each button carries an id, a label and an
 * optional URL.
 */
package com.dalnono.elnero.transform.api;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class TransformMessage {
    public enum Severity {
        Debug,
        Info,
        Warning,
        Error
    }

    public static final int DEFAULT_CODE = 0;
    /**
     * Shared empty list from Collections.emptyList, which rejects any change with
     * UnsupportedOperationException, so a message's default button list must never be added to.
     */
    public static final List<MessageButton> DEFAULT_BUTTONS = Collections.emptyList();

    private Date _timestamp;
    private String _text;
    private Severity _severity;
    private int _code;
    private List<MessageButton> _buttons;
    private boolean _log = false;

    public TransformMessage(String text) {
        this(null, Severity.Info, text);
    }

    public TransformMessage(Severity severity, String message) {
        this(null, severity, message);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, boolean log) {
        this(timestamp, severity, text, DEFAULT_CODE, log);
    }

    public TransformMessage(Date timestamp, Severity severity, String text) {
        this(timestamp, severity, text, DEFAULT_CODE, false);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, int code) {
        this(timestamp, severity, text, code, false);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, int code, boolean log) {
        this(timestamp, severity, text, code, DEFAULT_BUTTONS, log);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, int code, List<MessageButton> buttons) {
        this(timestamp, severity, text, code, buttons, false);
    }

    public TransformMessage(Date timestamp, Severity severity, String text, int code, List<MessageButton> buttons, boolean log) {
        _timestamp = timestamp != null ? timestamp : new Date();
        _severity = severity;
        _text = text;
        _code = code;
        _buttons = buttons;
        _log = log;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(Date timestamp) {
        _timestamp = timestamp != null ? timestamp : new Date();
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public Severity getSeverity() {
        return _severity;
    }

    public void setSeverity(Severity severity) {
        _severity = severity;
    }

    public int getCode() {
        return _code;
    }

    public void setCode(int code) {
        _code = code;
    }

    /**
     * Returns the stored list itself, not a copy; for messages built without buttons this is the
     * shared immutable DEFAULT_BUTTONS.
     */
    public List<MessageButton> getButtons() {
        return _buttons;
    }

    public void setButtons(List<MessageButton> buttons) {
        this._buttons = buttons;
    }

    /**
     * Reports the log flag, which stays false unless a constructor or setMustLog set it.
     */
    public boolean mustLog() {
        return _log;
    }

    public void setMustLog(boolean log) {
        _log = log;
    }

    public static class  MessageButton {
        private String id;
        private String text;
        private String url;

        public MessageButton(String id, String text) {
            this(id, text, null);
        }

        public MessageButton(String id, String text, String url) {
            this.id = id;
            this.text = text;
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        /**
         * Wraps the possibly null url, so a button made with the two-argument constructor yields
         * an empty Optional.
         */
        public Optional<String> getUrl() {
            return Optional.ofNullable(url);
        }

        /**
         * Rendering a button through toString shows its label text rather than its id or URL.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
