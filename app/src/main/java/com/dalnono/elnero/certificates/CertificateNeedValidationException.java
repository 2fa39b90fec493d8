/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.dalnono.elnero.certificates;

public class CertificateNeedValidationException extends Exception 
{
    public CertificateNeedValidationException(String message) 
    {
        super(message);
    }
    
}
