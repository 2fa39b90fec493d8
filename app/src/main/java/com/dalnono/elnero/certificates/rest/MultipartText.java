/*
 * Part whose content is an in-memory string, which the writer encodes as UTF-8.
 */
package com.dalnono.elnero.certificates.rest;

class MultipartText extends MultipartPart {
    private final String text;

    public MultipartText(String header, String text) {
        super(header);

        this.text = text;
    }

    public String getText() {
        return text;
    }
}
