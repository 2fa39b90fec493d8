/*
 * Part whose content is read from a file path when the request body is written.
 */
package com.dalnono.elnero.certificates.rest;

import java.nio.file.Path;

class MultipartFile extends MultipartPart {
    private final Path file;

    public MultipartFile(String header, Path file) {
        super(header);

        this.file = file;
    }

    public Path getFile() {
        return file;
    }
}
