/*
 * Turns a collection of entity specs into one UTF-8 string and back. toString buffers the output
 * of write, which streams each spec with the default entity-spec serializer. read splits the text
 * into one fragment per ElneroEntity element with PayloadHelper and parses each fragment with the
 * same serializer. Errors from every stage surface as CollaborationException.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Converts entity specs to and from a single UTF-8 string of concatenated ElneroEntity XML
 * elements.
 */
public class EntitySpecSerializer
{
    public String toString(Collection<ElneroEntitySpec> specs) throws CollaborationException
    {
        // The finally block closes the buffer whether or not write succeeds, and decoding happens
        // only after a successful write.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            write(specs, bos);
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (IOException ex)
            {
                throw new CollaborationException(ex, true);
            }
        }
        
        try
        {
            // The bytes are decoded as UTF-8, the same charset read uses to encode each fragment.
            return bos.toString("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }
    
    /**
     * Specs are written back to back with no enclosing root, which is why read must split the text
     * per ElneroEntity element.
     */
    public void write(Collection<ElneroEntitySpec> specs, OutputStream os) throws CollaborationException
    {
        com.dalnono.elnero.entity.api.EntitySpecSerializer serializer = com.dalnono.elnero.entity.api.EntitySpecSerializer.getDefault();
        try
        {
            // Specs are written in the collection's iteration order. A failing spec stops the
            // loop, and earlier specs are already in the stream.
            for (ElneroEntitySpec spec : specs)
            {
                serializer.write(spec, os);
            }
        }
        catch (XmlSerializationException ex)
        {
            throw new CollaborationException(ex, true);
        }
    }
    
    public Collection<ElneroEntitySpec> read(String xml) throws CollaborationException
    {
        // Splits on ElneroEntity elements; empty input should give an empty list.
        Collection<String> payloads = PayloadHelper.splitXml("ElneroEntity", xml);
        Collection<ElneroEntitySpec> specs = new ArrayList<ElneroEntitySpec>();
        
        com.dalnono.elnero.entity.api.EntitySpecSerializer serializer = com.dalnono.elnero.entity.api.EntitySpecSerializer.getDefault();
        try
        {
            // Each fragment gets its own input stream, which the finally block closes even when
            // parsing fails.
            for (String payload : payloads)
            {
                ByteArrayInputStream is = null;
                try
                {
                    is = new ByteArrayInputStream(payload.getBytes("UTF-8"));
                    ElneroEntitySpec spec = serializer.read(is);
                    specs.add(spec);
                }
                finally
                {
                    try
                    {
                        if(is != null)
                            is.close();
                    }
                    catch (IOException ex)
                    {
                        throw new CollaborationException(ex, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw new CollaborationException(ex, true);
        }
        
        return specs;
    }
}
