/*
 * Base for multipart parts: a prebuilt header string plus the body byte count that each subclass
 * reports.
 */
package com.dalnono.elnero.certificates.rest;

abstract class MultipartPart
{
    private final String header;
    
    public MultipartPart(String header)
    {
        this.header = header;
    }
    
    public String getHeader()
    {
        return header;
    }
    
    public abstract long getSize();
}
