/*
 * Holds one message produced during a transform: its text, a severity level, an optional timestamp
 * and an integer code. The shorter constructors chain into the four-argument one, which fills in a
 * null timestamp, Info severity and code 0 where the caller gives none. Every field has a setter,
 * so a message can still change after it is built.
 */
package com.dalnono.elnero.transform.api;

import java.util.Date;

public class TransformMessage {

  /**
   * Null when the message is built through either of the two shortest constructors.
   */
  private Date _timestamp;
  private String _text;
  private Severity _severity;
  /**
   * Stays 0 unless the four-argument constructor or setCode supplies another value.
   */
  private int _code;

  public enum Severity {

    Debug,
    Info,
    Warning,
    Error
  }

  /**
   * New message without timestamp and with Info severity.
   */
  public TransformMessage(String text) {
    this(null, Severity.Info, text);
  }

  /**
   * New message without timestamp.
   */
  public TransformMessage(Severity severity, String text) {
    this(null, severity, text);
  }

  /**
   * New message with code 0.
   */
  public TransformMessage(Date timestamp, Severity severity, String text) {
    this(timestamp, severity, text, 0);
  }

  /**
   * New message with the given code.
   */
  public TransformMessage(Date timestamp, Severity severity, String text, int code) {
    _timestamp = timestamp;
    _severity = severity;
    _text = text;
    _code = code;
  }

  public Date getTimestamp() {
    return _timestamp;
  }

  public void setTimestamp(Date timestamp) {
    _timestamp = timestamp;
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
}
