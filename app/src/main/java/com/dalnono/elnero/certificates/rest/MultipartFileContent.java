/*
 * Multipart part whose body is an in-memory byte array.
 */
package com.dalnono.elnero.certificates.rest;

class MultipartFileContent extends MultipartPart
{
    private final byte[] content;
    
    public MultipartFileContent(String header, byte[] content)
    {
        super(header);
        // The caller's array is kept, not copied, so changing it before send changes what is sent.
        this.content = content;
    }

    public byte[] getContent()
    {
        return content;
    }

    public long getSize()
    {
        return content.length;
    }
}
