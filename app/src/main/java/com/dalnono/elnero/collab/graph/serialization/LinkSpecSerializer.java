/*
 * Converts between a collection of ElneroLinkSpec objects and a single XML string. write streams
 * each spec through the default entity-level LinkSpecSerializer into one output stream, and
 * toString wraps that in an in-memory buffer that it decodes as UTF-8. read reverses the process
 * by splitting the string into pieces and parsing each piece. Serialization, I/O and encoding
 * failures are rethrown as CollaborationException.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Turns a collection of link specs into one UTF-8 XML string and back, one ElneroLink element per
 * spec.
 */
public class LinkSpecSerializer {
    /**
     * Writes into an in-memory buffer and closes it even when write throws, then decodes the bytes
     * as UTF-8. An empty collection gives an empty string.
     */
    public String toString(Collection<ElneroLinkSpec> mssc) throws CollaborationException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            write(mssc, bos);
        }
        finally {
            try {
                bos.close();
            } catch (IOException ex) {
                throw new CollaborationException(ex, true);
            }
        }

        try {
            return bos.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new CollaborationException(ex, true);
        }
    }
    
    /**
     * Specs are written one after another in iteration order, and nothing is added between or
     * around them here. The stream is left open for the caller to close.
     */
    public void write(Collection<ElneroLinkSpec> mssc, OutputStream os) throws CollaborationException {
        com.dalnono.elnero.entity.api.LinkSpecSerializer ms = com.dalnono.elnero.entity.api.LinkSpecSerializer.getDefault();
        try {
            for (ElneroLinkSpec ms2 : mssc) {
                ms.write(ms2, os);
            }
        } catch (XmlSerializationException ex) {
            throw new CollaborationException(ex, true);
        }
    }

    /**
     * Splits the payload on ElneroLink elements and parses each one alone; any failure, including
     * a close error, ends the whole read as a CollaborationException.
     */
    public Collection<ElneroLinkSpec> read(String buddyXml) throws CollaborationException {
        // Each piece is parsed on its own, so the result holds one spec per piece, in the
        // iteration order of the collection that splitXml returns.
        Collection<String> payloads = PayloadHelper.splitXml("ElneroLink", buddyXml);
        Collection<ElneroLinkSpec> specs = new ArrayList<ElneroLinkSpec>();
        com.dalnono.elnero.entity.api.LinkSpecSerializer serializer = com.dalnono.elnero.entity.api.LinkSpecSerializer.getDefault();
        try {
            for (String s : payloads) {
                ElneroLinkSpec spec = null;
                ByteArrayInputStream bis = null;
                try {
                    // The piece is turned back into UTF-8 bytes because the entity serializer
                    // reads from a stream.
                    bis = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    spec = serializer.read(bis);
                    specs.add(spec);
                } finally {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException ex) {
                        throw new CollaborationException(ex, true);
                    }
                }
            }
        } catch (Exception ex) {
            throw new CollaborationException(ex, true);
        }
        return specs;
    }

}
