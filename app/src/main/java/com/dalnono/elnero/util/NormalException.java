package com.dalnono.elnero.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Exceptions that don't result from the program misbehaving should be thrown with 
 * an instance of a subclass of this class. This will ensure that the error message 
 * is shown to the user but not the nasty stack trace.
 * 
 */
public class NormalException extends Exception {
    private static final Logger LOGGER = Logger.getLogger(NormalException.class.getName());
    private boolean _showStackTrace = false;

    /**
     * Any Throwable that is not a NormalException counts as a program fault, so its stack trace is
     * always shown.
     */
    public static boolean isShowStackTrace(Throwable t) {
        if(t instanceof NormalException) {
            return ((NormalException) t).isShowStackTrace();
        } else {
            return true;
        }
    }
    
    /**
     * Failures flagged as normal go only to the INFO log, so the user is not shown a stack trace
     * for them.
     */
    public static void showStackTrace(Throwable t) {
        if(isShowStackTrace(t)) {
            Exceptions.printStackTrace(t);
        } else {
            logStackTrace(t);
        }
    }
    
    public static void logStackTrace(Throwable t) {
        LOGGER.log(Level.INFO, t.getMessage(), t);
    }
    
    public NormalException(boolean showStackTrace) {
        _showStackTrace = showStackTrace;
    }

    /**
     * Copies the show flag from ex and wraps ex as the cause.
     */
    public NormalException(NormalException ex) {
        this(ex, ex.isShowStackTrace());
    }
    
    public NormalException(String message, boolean showStackTrace) {
        super(message);
        _showStackTrace = showStackTrace;
    }
    
    public NormalException(String message, Throwable cause, boolean showStackTrace) {
        super(message, cause);
        _showStackTrace = showStackTrace;
    }
    
    public NormalException(Throwable cause, boolean showStackTrace) {
        super(cause);
        _showStackTrace = showStackTrace;
    }

    public boolean isShowStackTrace() {
        return _showStackTrace;
    }
    
}
