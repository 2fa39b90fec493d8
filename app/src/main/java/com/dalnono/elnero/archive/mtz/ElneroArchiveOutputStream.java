/*
 * Wraps the caller's stream in a JarOutputStream and adds only entry start and end, so entry bytes
 * pass through FilterOutputStream into the jar stream.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.JarOutputStream;

class ElneroArchiveOutputStream extends FilterOutputStream
{
    public ElneroArchiveOutputStream(OutputStream out) throws IOException {
        super(new JarOutputStream(out));
    }
    
    protected JarOutputStream delegate() {
        // The cast holds because the constructor always sets out to a JarOutputStream.
        return (JarOutputStream) out;
    }
    
    public void addEntry(Entry entry) throws IOException {
        delegate().putNextEntry(entry);
    }
    
    public void closeEntry() throws IOException {
        delegate().closeEntry();
    }
}
