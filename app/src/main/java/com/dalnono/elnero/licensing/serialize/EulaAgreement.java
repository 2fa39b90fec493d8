/*
 * Pairs a license agreement text and its version with a flag saying whether it was accepted. The
 * constructor rejects null or blank text and version through Args. fromEncoded first unpacks
 * gzip-compressed base64 text and returns null instead of an agreement when that input is blank.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class EulaAgreement {
    private final String text;
    private final String version;
    /**
     * The only mutable field, so one agreement object can be re-saved after setAccepted.
     */
    private boolean accepted;

    public EulaAgreement(String text, String version, boolean accepted) {
        Args.notNullOrBlank(text, "eula");
        Args.notNullOrBlank(version, "version");
        
        this.text = text;
        this.version = version;
        this.accepted = accepted;
    }

    /**
     * A blank encoded text gives null. With non-blank text the version is still checked by the
     * constructor, so a blank version throws even when the text is valid.
     */
    public static EulaAgreement fromEncoded(
            String base64Gzipped, String version, boolean accepted) throws IOException {
        
        if (StringUtils.isBlank(base64Gzipped)) {
            return null;
        }
        
        // An IOException from decompression reaches the caller unchanged.
        String text = StringUtilities.fromGzipBase64(base64Gzipped);
        return new EulaAgreement(text, version, accepted);
    }

    public String getText() {
        return text;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
