/*
 * Base for queued multipart entries, holding each entry's fully formatted header.
 */
package com.dalnono.elnero.certificates.rest;

abstract class MultipartPart {
    private final String header;

    public MultipartPart(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
