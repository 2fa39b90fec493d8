package com.dalnono.elnero.transform.protocol.api.proxy;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the errors a server reported in a body that could not be read as a message.
 */
public class HttpProxyExceptionUtils {

    /**
     * Matches "<Exception" only before whitespace or ">", so longer tag names are skipped; the
     * code may be quoted or bare, and negative. E.g. <Exception code="404">Not found</Exception>
     * gives "Not found Code: 404".
     */
    private static final Pattern EXCEPTION = Pattern.compile("<Exception(?=[\\s>])(?:[^>]*?\\scode\\s*=\\s*[\"']?(-?\\d+))?[^>]*>(.*?)</Exception>", Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private HttpProxyExceptionUtils() {
    }

    /**
     * The text of each Exception element, with " Code: N" after it when the element has a code;
     * with html also the title of an HTML error page. Empty when none is found.
     */
    public static Set<String> parsePotentialResponseErrors(String body, boolean html) {
        // Keeps the order found and lists a repeated error once.
        Set<String> errors = new LinkedHashSet<>();
        Matcher m = EXCEPTION.matcher(body);
        while (m.find()) {
            errors.add(m.group(2).trim() + (m.group(1) != null ? " Code: " + m.group(1) : ""));
        }
        m = TITLE.matcher(body);
        // Only the first title counts, and only for html bodies.
        if (html && m.find()) {
            errors.add(m.group(1).trim());
        }
        return errors;
    }
}
