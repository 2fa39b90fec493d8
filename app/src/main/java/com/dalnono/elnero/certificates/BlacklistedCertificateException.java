/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.dalnono.elnero.certificates;

public class BlacklistedCertificateException extends Exception 
{
    public BlacklistedCertificateException(String message)
    {
        super(message);
    }
}
