/*
 * Multipart part carrying a string body that is encoded with a given charset.
 */
package com.dalnono.elnero.certificates.rest;

import java.nio.charset.Charset;

class MultipartText extends MultipartPart
{
    private final String text;
    private final Charset charset;
    
    public MultipartText(String header, String text, Charset charset)
    {
        super(header);
        this.text = text;
        this.charset = charset;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Counts encoded bytes, not chars: "é" is one char but two bytes in UTF-8.
     */
    @Override
    public long getSize()
    {
        return text.getBytes(charset).length;
    }
    
}
