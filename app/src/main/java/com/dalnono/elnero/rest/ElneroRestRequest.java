/*
 * Builds the encrypted XML body of a request. Entries become a block of indented
 * `<name>value</name>` lines, which the client cryptographer encrypts. The encrypted key, IV and
 * ciphertext are then Base64-encoded into Key, IV and Blob elements under the given root. The
 * entries map is copied and made unmodifiable at construction, so later changes to the caller's
 * map do not reach the request.
 */
package com.dalnono.elnero.rest;

import com.dalnono.elnero.crypto.ClientCryptographer;
import com.dalnono.elnero.crypto.ElneroClientCryptographer;
import com.dalnono.elnero.crypto.payload.AsymmetricPayload;
import com.dalnono.elnero.crypto.payload.EncryptedKeyAndIv;
import com.dalnono.elnero.util.Args;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ElneroRestRequest {
    private static final Logger LOG = Logger.getLogger(ElneroRestRequest.class.getName());
    
    private static final String INDENT = "    ";

    private final Map<String, String> entries;
    private final String xmlRoot;
    private final String accessToken;

    public ElneroRestRequest(String xmlRoot, Map<String, String> entries, String accessToken) {
        Args.notNullOrBlank(xmlRoot, "root");
        Args.notNull(entries, "entries");

        this.xmlRoot = xmlRoot;
        // LinkedHashMap keeps the caller's iteration order, which fixes the order of elements
        // inside the blob.
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        this.accessToken = accessToken;
    }

    public String getXmlRoot() {
        return xmlRoot;
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Every call builds and encrypts anew rather than caching. For example, with entries
     * {Nonce=42, Time=""} and root Req, the blob is just `"    <Nonce>42</Nonce>\n"`, because the
     * empty Time is skipped. The output is then `<Req>` followed by Key, IV and Blob lines and
     * `</Req>`.
     */
    public String getRequestText() throws GeneralSecurityException {
        StringBuilder blob = new StringBuilder();
        append(blob, INDENT, entries);
        LOG.fine(() -> "Request Blob:\n" + blob);
        
        ClientCryptographer crypto = ElneroClientCryptographer.getInstance();
        AsymmetricPayload payload = crypto.encryptSymmetricAndAsymmetric(blob.toString());

        EncryptedKeyAndIv keyAndIv = payload.getEncryptedKeyAndIv();
        
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(xmlRoot).append(">\n");
        append(sb, INDENT, ElneroRestElements.KEY, base64(keyAndIv.getKey()));
        append(sb, INDENT, ElneroRestElements.IV, base64(keyAndIv.getIv()));
        append(sb, INDENT, ElneroRestElements.BLOB, base64(payload.getSymmetricPayload().getCipherText()));
        
        sb.append("</").append(xmlRoot).append(">");
        return sb.toString();
    }

    /**
     * Base64 of the UTF-8 bytes of freshly built request text, so each call runs the encryption
     * again.
     */
    public String getRequestBase64() throws GeneralSecurityException {
        return base64(getRequestText().getBytes(StandardCharsets.UTF_8));
    }

    private static void append(StringBuilder sb, String indent, Map<String, String> entries) {
        entries.entrySet().stream().forEach((e) -> {
            append(sb, indent, e.getKey(), e.getValue());
        });
    }
    
    private static void append(StringBuilder sb, String indent, String name, String value) {
        // Null or empty values produce no element at all, so the receiver sees such an entry as
        // absent.
        if(value != null && !value.isEmpty()) {
            sb.append(indent);
            sb.append("<").append(name).append(">");
            sb.append(value);
            sb.append("</").append(name).append(">\n");
        }
    }

    /**
     * Uses the standard Base64 alphabet with padding and no line breaks.
     */
    private String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
