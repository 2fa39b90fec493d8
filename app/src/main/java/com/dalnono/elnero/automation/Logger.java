package com.dalnono.elnero.automation;

/**
 * Logging sink for automation runs with debug, info, note, warn and error levels, each taking a
 * statement with values, and error also accepting an exception.
 */
public interface Logger {
    public void debug(String statement, Object... values);
    public void info(String statement, Object... values);
    public void note(String statement, Object... values);
    public void warn(String statement, Object... values);
    public void error(Exception exx);
    public void error(String statement, Object... values);
    public void error(String statement, Exception exx, Object... values);
}
