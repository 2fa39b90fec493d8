/*
 * Converts objects to and from XML with the Simple XML framework, and each call builds a fresh
 * Persister whose strategy strips the "class" attribute from written elements. Every public method
 * sets the thread's context class loader to the one that loaded Serializer for the length of the
 * call, then restores the caller's loader in a finally block. Any failure is wrapped in
 * XmlSerializationException. toString goes through write, so both produce UTF-8 bytes. The
 * stream-based read decodes UTF-8, while the Reader and String forms leave decoding to whoever
 * built the input.
 */
package com.dalnono.elnero.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 *
 * Wrapper class for operations on XML. This enables a single point of
 * configuration for setting global serialization rules, such as removing any
 * auto-generated class information inside the XML.
 * <p/>
 * <p/>
 */
public class XmlSerializer {

    /**
     * Any exception, checked or unchecked, is rethrown as XmlSerializationException with the same
     * message and the original as cause, so callers only have to handle one exception type.
     */
    public void write(Object obj, OutputStream stream) throws XmlSerializationException {
        ClassLoader orig = Thread.currentThread().getContextClassLoader();
        try {
            // The swapped loader applies only while the framework runs, because the finally block
            // puts the caller's loader back whether serialization succeeds or throws.
            Thread.currentThread().setContextClassLoader(Serializer.class.getClassLoader());

            Serializer serializer = createSerializer();
            OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
            serializer.write(obj, writer);
        } catch (Exception ex) {
            throw new XmlSerializationException(ex.getMessage(), ex);
        } finally {
            Thread.currentThread().setContextClassLoader(orig);
        }
    }

    /**
     * Serializes into an in-memory buffer through write and decodes it as UTF-8, the same encoding
     * write used, so non-ASCII text survives the round trip. An XmlSerializationException from
     * write passes through as the declared IOException.
     */
    public String toString(Object obj) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        write(obj, os);
        return os.toString("UTF-8");
    }

    /**
     * The stream is wrapped in a UTF-8 reader before the framework sees it, and it is left open
     * for the caller to close.
     */
    public <T> T read(Class<? extends T> clazz, InputStream stream) throws XmlSerializationException {

        ClassLoader orig = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(Serializer.class.getClassLoader());

            Serializer serializer = createSerializer();
            Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            return serializer.read(clazz, reader);
        } catch (Exception ex) {
            throw new XmlSerializationException(ex.getMessage(), ex);
        } finally {
            Thread.currentThread().setContextClassLoader(orig);
        }
    }

    /**
     * Same as the stream form, except that the character decoding is whatever the given Reader
     * already does.
     */
    public <T> T read(Class<? extends T> clazz, Reader reader) throws XmlSerializationException {

        ClassLoader orig = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(Serializer.class.getClassLoader());

            Serializer serializer = createSerializer();
            return serializer.read(clazz, reader);
        } catch (Exception ex) {
            throw new XmlSerializationException(ex.getMessage(), ex);
        } finally {
            Thread.currentThread().setContextClassLoader(orig);
        }
    }

    /**
     * The string is passed to the framework as XML text to parse, not as a file name or path.
     */
    public <T> T read(Class<? extends T> clazz, String string) throws XmlSerializationException {
        ClassLoader orig = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(Serializer.class.getClassLoader());
            Serializer serializer = createSerializer();
            return serializer.read(clazz, string);
        } catch (Exception ex) {
            throw new XmlSerializationException(ex.getMessage(), ex);
        } finally {
            Thread.currentThread().setContextClassLoader(orig);
        }
    }

    /**
     * A new Persister per call means no serializer state is shared between calls or threads.
     */
    private static Serializer createSerializer() {
        return new Persister(new RemoveClassStrategy());
    }

    /**
     * Delegates both directions to TreeStrategy and only changes writing, so reading is exactly
     * TreeStrategy's behaviour.
     */
    private static class RemoveClassStrategy implements Strategy {

        private final TreeStrategy _delegate = new TreeStrategy();

        @Override
        public Value read(Type type, NodeMap<InputNode> nm, Map map) throws Exception {
            return _delegate.read(type, nm, map);
        }

        @Override
        public boolean write(Type type, Object o, NodeMap<OutputNode> nm, Map map) throws Exception {
            // The delegate runs first so that any "class" attribute it adds already exists when it
            // is removed. Its return value, which tells the framework whether the strategy has
            // handled the value itself, is passed back unchanged.
            boolean b = _delegate.write(type, o, nm, map);
            nm.remove("class");
            return b;
        }
    }
}
