/*
 * Writes entries into a JAR-format archive. Each write opens an entry on the wrapped stream, lets
 * the entry serialize its own data into that stream, then closes the entry. The spec and graph
 * overloads only wrap their argument in an entry type and take the same path, and close finishes
 * the archive.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.io.IOException;
import java.io.OutputStream;

import dalrarel.A.A.D;

public class ElneroArchiveWriter
{
    private ElneroArchiveOutputStream _stream;
    
    public ElneroArchiveWriter(OutputStream outputStream) throws IOException {
        _stream = new ElneroArchiveOutputStream(outputStream);
    }

    public <T> void write(Entry<T> data) throws IOException {
        try {
            _stream.addEntry(data);
            data.write(data.getData(), _stream);
        }
        finally {
            _stream.closeEntry();
        }
    }

    public void write(ElneroEntitySpec spec) throws IOException {
        write(new ElneroEntityEntry(spec));
    }
    
    public void write(D graph, String name) throws IOException {
        write(new ElneroGraphEntry(graph, name));
    }
    
    public void close() throws IOException {
        _stream.close();
    }
}
