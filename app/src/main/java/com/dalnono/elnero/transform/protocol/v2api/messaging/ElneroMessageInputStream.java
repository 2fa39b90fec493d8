package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** This class implements a simple InputStream wrapper that buffers the beginning
 * of the stream until it is clear whether or not the stream starts with the
 * valid XML response signature (or a valid xml declaration).
 *
 *
 */
public class ElneroMessageInputStream extends InputStream {
    private static final String SIGNATURE = "<ElneroMessage>";
    private static final int XML_HEADER_MAX = 50;
    /**
     * With an XML header allowance of 50 and a 16-character signature, validation waits for 66
     * bytes before judging the start of the stream.
     */
    private static final int VALIDATE_SIZE = XML_HEADER_MAX + SIGNATURE.length();

    private static final int VALID_UNKNOWN = 0;
    private static final int VALID_YES = 1;

    private InputStream _delegate;
    private int _valid = VALID_UNKNOWN;
    private ByteArrayOutputStream _os = new ByteArrayOutputStream();

    public ElneroMessageInputStream(InputStream is) {
        _delegate = is;
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }

    @Override
    public int read() throws IOException {
        int c = _delegate.read();
        if(_valid == VALID_UNKNOWN) {
            if(c != -1) {
                // Bytes are kept only while validity is unknown; once valid, the buffer is dropped
                // and reads pass straight through.
                _os.write(c);

                checkValid();
            }
            else{
                // End of stream with nothing but whitespace buffered counts as an empty response,
                // but a short non-blank stream ends without a signature check.
                if(_os.size() == 0 || _os.toString().trim().isEmpty()){
                    //EOF at the beginning -> throw an exception to make the transform fail
                    throw new IOException("The transform response was empty.");
                }
            }
        }
        return c;
    }

    private void checkValid() throws IOException {
        if(_os.size() >= VALIDATE_SIZE) {
            try {
                String start = _os.toString("UTF-8");
                start = start.replaceAll("\\s", "");
                // An unfinished declaration or comment cut off at the buffer end is removed first,
                // so the remainder can still be compared to the signature.
                start = start.replaceAll("<\\?[^>]+$", "");
                start = start.replaceAll("<!--[^>]+$", "");
                start = start.replaceAll("<\\?[^>]+?\\?>", "");
                start = start.replaceAll("<!--[^>]+?-->", "");
                
                // If stripping leaves fewer characters than the signature, the decision is
                // postponed until more bytes arrive and this check runs again.
                if(start.length() >= SIGNATURE.length()){
                    if(start.startsWith(SIGNATURE)) {
                        setValid();
                    }else{
                        throw new IOException("Transform response does not start with \"" + SIGNATURE + "\" but with: " + start);
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                //Invalid encoding: simply use the first byte array as input
                setValid();
            }
        }
    }

    /**
     * Releasing the buffer here is what makes later reads skip all validation work.
     */
    private void setValid() {
        _valid = VALID_YES;
        _os = null;
    }
}
