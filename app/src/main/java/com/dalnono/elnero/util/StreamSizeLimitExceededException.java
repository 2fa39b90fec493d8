package com.dalnono.elnero.util;

import java.io.IOException;

/**
 * Thrown when a received stream contains more than the permitted number of bytes.
 */
public class StreamSizeLimitExceededException extends IOException
{
    public StreamSizeLimitExceededException(String sourceDescription, long maxBytes)
    {
        // The message quotes the given source description and byte limit, for example "'body'
        // exceeds the maximum allowed size of 1024 bytes".
        super("'" + sourceDescription + "' exceeds the maximum allowed size of " + maxBytes + " bytes");
    }
}
