/*
 * Parses a server reply held as raw XML text by plain string search rather than an XML parser. The
 * constructor validates the reply at once, checking the Status element first and then the Nonce,
 * so any constructed object has passed the checks it was asked for. Blob and Signature hold Base64
 * text and are decoded on demand into a SignedData that can verify the signature.
 */
package com.dalnono.elnero.rest;

import com.dalnono.elnero.crypto.SignedData;
import com.dalnono.elnero.util.Args;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Objects;
import java.util.logging.Logger;

public class ElneroRestResponse {
    private static final Logger LOG = Logger.getLogger(ElneroRestResponse.class.getName());
    
    private final String response;

    public ElneroRestResponse(String response, String nonce, boolean checkStatus) throws IOException, RestException {
        Args.notNull(response, "response");

        this.response = response;

        // Status is checked before the nonce, so a failed status reports the server's Message
        // text. A missing Status or Message element surfaces as IOException instead.
        if (checkStatus && !isStatusOK()) {
            String message = getMessage();
            throw new RestException(message);
        }

        // A null nonce disables this check; otherwise the reply's Nonce text must equal it
        // exactly.
        if (nonce != null && !isNonceSame(nonce)) {
            throw new RestException("Response does not match request.");
        }
    }

    public String getText() {
        return response;
    }

    public String getBlobPlain() throws IOException {
        return new String(getBlobRaw(), StandardCharsets.UTF_8);
    }

    public String getMessage() throws IOException {
        return getValue(ElneroRestElements.MESSAGE);
    }

    public String getNonce() throws IOException {
        return getValue(ElneroRestElements.NONCE);
    }
    
    public String getBlob() throws IOException {
        return getValue(ElneroRestElements.BLOB);
    }
        
    public String getSignature() throws IOException {
        return getValue(ElneroRestElements.SIGNATURE);
    }

    /**
     * Blob and Signature must both be present and valid Base64. Base64.Decoder throws
     * IllegalArgumentException on bad input, which is not among the declared exceptions.
     */
    public SignedData getSignedData(boolean checkSignature) throws IOException, GeneralSecurityException {
        byte[] blob = getBlobRaw();
        byte[] signature = unBase64(getSignature());
        SignedData signedData = new SignedData(blob, signature);
        if(checkSignature && !signedData.isValidSignature()) {
            throw new IOException("Invalid signature in response.");
        }
        return signedData;
    }

    /**
     * Returns the text between the first start tag and the first end tag. For
     * `<Status>OK</Status>` with element Status, pos1 is 0+8=8 and pos2 is 10, giving OK. Tags
     * carrying attributes are not matched, and only the first occurrence of a repeated element is
     * read.
     */
    public String getValue(String element) throws IOException {
        String startElement = "<" + element + ">";
        String endElement = "</" + element + ">";
        int pos1 = response.indexOf(startElement) + startElement.length();
        int pos2 = response.indexOf(endElement);
        if (pos1 < 0 || pos2 < 0 || pos2 < pos1) {
            throw new IOException("Invalid response received from server");
        }
        return response.substring(pos1, pos2);
    }

    /**
     * The decoded blob is logged as UTF-8 only when fine logging is enabled, since the lambda
     * defers building the string.
     */
    private byte[] getBlobRaw() throws IOException {
        byte[] rawBlob = unBase64(getBlob());
        LOG.fine(() -> "Response Blob:\n" + new String(rawBlob, StandardCharsets.UTF_8));
        return rawBlob;
    }

    private byte[] unBase64(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    private boolean isNonceSame(String nonceBefore) throws IOException {
        String nonceAfter = getNonce();
        return Objects.equals(nonceBefore, nonceAfter);
    }

    private boolean isStatusOK() throws IOException {
        String status = getValue(ElneroRestElements.STATUS);
        return "OK".equals(status);
    }
}
