/*
 * Checked exception for licensing failures. Only the Exception-wrapping constructor marks it as a
 * communication error, which adds a prefix to the cause's message.
 */
package com.dalnono.elnero.branding.activation;

class LicensingException extends Exception 
{
    private boolean _comms = false;
    
    public LicensingException()
    {
        super("Activation declined");
    }
    
    public LicensingException(String msg)
    {
        super(msg);
    }
    
    public LicensingException(Exception ex)
    {
        super("Error communicating with license server: " + ex.getMessage(), ex);
        _comms = true;
    }

    public boolean isCommunicationError()
    {
        return _comms;
    }
}
