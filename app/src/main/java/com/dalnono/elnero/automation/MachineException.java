/*
 * Checked exception for machine failures that carries a list of error messages, with the first one
 * used as the exception message.
 */
package com.dalnono.elnero.automation;

public class MachineException extends Exception {

    private String[] _errors;

    public MachineException() {
        this(new String[0]);
    }
    
    public MachineException(String msg) {
        this(new String[]{msg});
    }
    
    public MachineException(String[] errors) {
        super(getFirstMessage(errors));
        _errors = errors;
    }
    
    public MachineException(Throwable cause) {
        super(cause);
        // The error list holds the cause's toString text, so a null cause throws
        // NullPointerException here.
        _errors = new String[]{cause.toString()};
    }
    
    public MachineException(String msg, Throwable cause) {
        super(msg, cause);
        _errors = new String[]{msg};
    }
    
    /**
     * An empty or null list gives a null exception message.
     */
    private static String getFirstMessage(String[] errors) {
        if(errors != null && errors.length > 0)
            return errors[0];
        else
            return null;
    }

    public String[] getErrors() {
        return _errors;
    }
    
}
