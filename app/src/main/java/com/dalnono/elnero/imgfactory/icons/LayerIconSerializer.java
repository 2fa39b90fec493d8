/*
 * Reads and writes LayerIconStub objects as XML through XmlSerializer. The FileObject overloads
 * open a stream in try-with-resources and delegate to the stream overloads, so the file stream is
 * closed even when parsing or writing fails. The stream overloads leave closing to the caller.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openide.filesystems.FileObject;

public class LayerIconSerializer {
    public LayerIconSerializer() {
    }
    
    public LayerIconStub read(FileObject xmlFileObject) throws IOException {
        // Every public method checks its arguments with Args.notNull before any stream is opened.
        Args.notNull(xmlFileObject, "xmlFileObject");
        
        try(InputStream is = xmlFileObject.getInputStream()) {
            return read(is);
        }
    }
    
    public LayerIconStub read(InputStream is) throws IOException {
        Args.notNull(is, "is");
        
        // A new XmlSerializer is built on each call, so calls share no serializer state.
        XmlSerializer serializer = new XmlSerializer();
        return serializer.read(LayerIconStub.class, is);
    }

    public void write(LayerIconStub stub, FileObject xmlFileObject) throws IOException {
        Args.notNull(stub, "stub");
        Args.notNull(xmlFileObject, "xmlFileObject");
        
        try(OutputStream os = xmlFileObject.getOutputStream()) {
            write(stub, os);
        }
    }

    public void write(LayerIconStub stub, OutputStream os) throws IOException {
        Args.notNull(stub, "stub");
        Args.notNull(os, "os");
        
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(stub, os);
    }
    
}
