/*
 * Holds the Content element, which has an optional version attribute and a text body storing
 * gzip-compressed text in Base64. getTextPlain decodes that body each time it is called, using
 * StringUtilities.fromGzipBase64.
 */
package com.dalnono.elnero.notifications.data;

import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.Optional;

import org.openide.util.Exceptions;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Content", strict = false)
public class ServerNotificationContent {
    @Attribute(name = "version", required = false)
    private String version;
    
    @Text
    private String textGzipBase64;

    public ServerNotificationContent() {
    }
    
    public ServerNotificationContent(String version, String textGzipBase64) {
        this.version = version;
        this.textGzipBase64 = textGzipBase64;
    }
        
    public String getVersion() {
        return version;
    }

    public String getTextGzipBase64() {
        return textGzipBase64;
    }
    
    public Optional<String> getTextPlain() {
        String text = null;
        
        try {
            text = StringUtilities.fromGzipBase64(textGzipBase64);
        } catch (IOException ex) {
            // A decoding IOException is logged through the platform Exceptions helper and not
            // rethrown, so text stays null and the caller gets an empty Optional instead of an
            // error.
            Exceptions.printStackTrace(ex);
        }
        
        return Optional.ofNullable(text);
    }
}
