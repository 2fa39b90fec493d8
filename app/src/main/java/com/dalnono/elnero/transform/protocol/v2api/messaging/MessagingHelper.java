/*
 * Turns Elnero protocol XML into ElneroMessageWrapper objects and back. The stream readers
 * optionally unwrap gzip, read the whole body as UTF-8 text and pass it to the string reader. That
 * reader validates against a schema loaded once in the static block, but only when FINE logging is
 * on, and then deserializes. When deserialization fails, error text found in the body is turned
 * into a synthetic exception response instead of an exception. Writing and string conversion go
 * through a fresh XmlSerializer on each call.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxyExceptionUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;

/**
 * MessagingHelper is responsible for reading and writing XML.
 */
public class MessagingHelper {

    private static final Logger LOGGER = Logger.getLogger(MessagingHelper.class.getName());

    private static final boolean ENABLE_RECEIVE_LOGGING = false;
    private static final boolean ENABLE_SEND_LOGGING = false;
    
    /**
     * Stays null if the static block fails; validation then fails on each call and is only logged
     * as a warning, because the NullPointerException from newValidator falls into the inner catch.
     */
    private static Schema schema;

    static {
        try {
            // Resolved through the class loader, so the path is relative to the classpath root and
            // has no leading slash.
            URL xsdResource = MessagingHelper.class.getClassLoader().getResource("com/dalnono/elnero/transform/protocol/v2api/messaging/ElneroDomain.xsd");
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            schema = schemaFactory.newSchema(xsdResource);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to load Elnero XSD Schema", e);
        }
    }

    private MessagingHelper() {
    }

    public static ElneroMessageWrapper read(InputStream is, String encoding) throws IOException {
        // Any encoding value containing gzip, such as gzip or x-gzip, wraps the stream in a gzip
        // decoder; null or other values read the bytes as they are.
        if (encoding != null && encoding.contains("gzip"))
            is = new GZIPInputStream(is);
        return read(is);
    }

    public static ElneroMessageWrapper read(InputStream is) throws IOException {
        // Reads the stream to its end and decodes it as UTF-8 whatever charset the XML declaration
        // names; the stream is not closed here.
        String readBuffer = IOUtils.toString(is, StandardCharsets.UTF_8);
        return read(readBuffer);
    }

    public static void write(ElneroMessageWrapper message, OutputStream os) throws IOException {
        serializer().write(message, os);
    }

    public static ElneroMessageWrapper read(String readBuffer) throws XmlSerializationException, IOException {
        // Null or empty text fails here with an IOException instead of reaching the parser.
        if (StringUtilities.isNullOrEmpty(readBuffer)) {
            throw new IOException("<Empty Response>");
        }

        try {
            //Schema validation -> Only validate in FINE LOG LEVEL!!!
            try (Reader stringReader = new StringReader(readBuffer)) {
                // Validation costs a full extra parse, so it runs only when FINE is loggable; its
                // outcome never stops deserialization, because any Exception only logs a warning.
                if (LOGGER.isLoggable(Level.FINE)) {
                    Validator validator = schema.newValidator();
                    //Keep the response from loading external resources during validation
                    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
                    validator.validate(new StreamSource(stringReader));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "ElneroMessage failed XSD Schema Validation: {0}", ex.getMessage());
            }
        } catch (Throwable schemaError) {
            //Catch Schema errors / exceptions

            //So just try to parse whatever we can to return back.
            try (Reader stringReader = new StringReader(readBuffer)) {
                // Reached only for Throwables the inner catch does not take, such as Errors; the
                // text is still parsed so that a result can be returned.
                return serializer().read(ElneroMessageWrapper.class, stringReader);
            } catch (XmlSerializationException ex) {
                //Check whether the response contains recognizable errors
                //and turn them into an exception response.

                if (!StringUtilities.isNullOrEmpty(readBuffer)) {
                    // Asks HttpProxyExceptionUtils for error strings in the raw body; an empty set
                    // leaves nothing to report, so the original serialization exception is
                    // rethrown below.
                    Set<String> errors = HttpProxyExceptionUtils.parsePotentialResponseErrors(readBuffer, false);
                    if (!errors.isEmpty()) {
                        String joinedExceptions = String.join("\n", errors);
                        ExceptionResponse.ElneroException elneroException = new ExceptionResponse.ElneroException(joinedExceptions);
                        String searchFor = "Code:";
                        // Only the first Code: counts, and everything after it must be a single
                        // integer: for "Timeout Code: 504" the substring " 504" trims to 504,
                        // while "Code: 504\nOther" fails to parse and the code stays unset.
                        int index = joinedExceptions.indexOf(searchFor);
                        if (index > -1) {
                            String codeString = joinedExceptions.substring(index + searchFor.length());
                            try {
                                int parsed = Integer.parseInt(codeString.trim());
                                elneroException.setCode(parsed);
                            } catch (Exception ignore) {
                            }
                        }

                        ExceptionResponse exceptionResponse = new ExceptionResponse();
                        exceptionResponse.getExceptions().add(elneroException);
                        // The synthetic wrapper carries only an exception response holding one
                        // exception, with all error strings joined by newlines.
                        ElneroMessageWrapper elneroWrapper = new ElneroMessageWrapper();
                        elneroWrapper.setExceptionResponse(exceptionResponse);

                        return elneroWrapper;
                    }
                }

                throw ex;
            }
        }

        //If we get here, schema validation passed, was skipped or only logged a warning.
        //A new reader is needed because the one used for validation has been consumed.
        try (Reader stringReader = new StringReader(readBuffer)) {
            // Follows the same deserialize-and-fallback steps as the Throwable branch above, so
            // any change to error handling has to be made in both places.
            return serializer().read(ElneroMessageWrapper.class, stringReader);
        } catch (XmlSerializationException ex) {
            //Check whether the response contains recognizable errors
            //and turn them into an exception response.
            if (!StringUtilities.isNullOrEmpty(readBuffer)) {
                Set<String> errors = HttpProxyExceptionUtils.parsePotentialResponseErrors(readBuffer, false);
                if (!errors.isEmpty()) {
                    String joinedExceptions = String.join("\n", errors);
                    ExceptionResponse.ElneroException elneroException = new ExceptionResponse.ElneroException(joinedExceptions);
                    String searchFor = "Code:";
                    int index = joinedExceptions.indexOf(searchFor);
                    if (index > -1) {
                        String codeString = joinedExceptions.substring(index + searchFor.length());
                        try {
                            int parsed = Integer.parseInt(codeString.trim());
                            elneroException.setCode(parsed);
                        } catch (Exception ignore) {
                        }
                    }

                    ExceptionResponse exceptionResponse = new ExceptionResponse();
                    exceptionResponse.getExceptions().add(elneroException);
                    ElneroMessageWrapper elneroWrapper = new ElneroMessageWrapper();
                    elneroWrapper.setExceptionResponse(exceptionResponse);

                    return elneroWrapper;
                }
            }

            throw ex;
        }
    }

    /**
     * Creates a new XmlSerializer on each call, so no serializer instance is shared between reads,
     * writes or threads.
     */
    private static XmlSerializer serializer() {
        return new XmlSerializer();
    }

    /**
     * Serializes the wrapper to bytes, then re-reads them as UTF-8 lines; every line ends with a
     * single \n, so \r\n separators become \n and a trailing newline is added. Returns null if
     * writing throws, since all exceptions are swallowed.
     */
    public static String toString(ElneroMessageWrapper wrapper) {
        String ret = null;
        ByteArrayOutputStream sr = new ByteArrayOutputStream();
        ByteArrayInputStream sr2 = null;
        try {

            write(wrapper, sr);

            sr2 = new ByteArrayInputStream(sr.toByteArray());
            ret = toString(sr2);

        } catch (Exception e) {
        } finally {
            try {
                sr.close();
                if (sr2 != null) {
                    sr2.close();
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * An I/O error mid-read is printed and the lines gathered so far are returned, so the result
     * may be partial rather than an exception.
     */
    private static String toString(InputStream is) {
        String line;
        StringBuffer total = new StringBuffer();

        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = rd.readLine()) != null) {
                total.append(line).append("\n");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return total.toString();
    }

}
