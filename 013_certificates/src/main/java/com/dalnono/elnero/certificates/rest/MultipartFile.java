/*
 * Represents a multipart part whose body is copied from a file path when the request is sent.
 */
package com.dalnono.elnero.certificates.rest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

class MultipartFile extends MultipartPart
{
    private final Path file;
    
    public MultipartFile(String header, Path file)
    {
        super(header);
        this.file = file;
    }

    public Path getFile()
    {
        return file;
    }

    /**
     * Reads the size on each call. An IOException is rethrown unchecked so stream lambdas can call
     * this method.
     */
    @Override
    public long getSize()
    {
        try
        {
            return Files.size(file);
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
