package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.entity.api.EntityFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import dalrarel.A.A.D;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.A.S;
import dalrarel.A.H.B.A_2;
import dalrarel.A.H.B.C.g;
import dalrarel.A.H.Q;
import dalrarel.A.J.SA;

/**
 * Main graph IO operations.
 * 
 */
public class ElneroGraphIO {
    /**
     * Only static methods; not instantiable.
     */
    private ElneroGraphIO() {
    }

    /**
     * Write a graph to an output stream.
     * 
     * @param graph The graph to write. Must contain nodes with entity data and edges with link data.
     * @param out The stream to write to.
     * @throws IOException if writing fails
     */
    public static void write(D graph, OutputStream out) throws IOException {
        Q ioh = createOutputHandler();
        // The graph must be a SA instance; any other D fails the cast.
        ioh.write((SA) graph, out);
    }

    /**
     * Read a graph from an input stream.
     * 
     * @param in The stream to read from.
     * @param entityFactory Instance for creating concrete entities.
     * @return The resulting graph.
     * @throws IOException if reading fails
     */
    public static D read(InputStream in, EntityFactory entityFactory) throws IOException {
        Q ioh = createInputHandler(entityFactory);
        SA graph = new SA();
        ioh.read(graph, in);
        return graph;
    }

    protected static Q createInputHandler(EntityFactory entityFactory) {
        Q ioh = new Q();
        A_2 graphMLHandler = ioh.getGraphMLHandler();
        graphMLHandler.addInputHandlerProvider(new EntityInputHandler(entityFactory));
        graphMLHandler.addInputHandlerProvider(new LinkInputHandler());

        ioh.addNodeRealizerSerializer(new EntityRealizerSerializer());
        ioh.addEdgeRealizerSerializer(new LinkRealizerSerializer());
        return ioh;
    }

    protected static Q createOutputHandler() {
        // MyGraphMLIOHandler is used so that output goes through MyXmlWriter. Reading uses a plain
        // Q with the same realizer serializers.
        Q ioh = new MyGraphMLIOHandler();
        A_2 graphMLHandler = ioh.getGraphMLHandler();
        graphMLHandler.addOutputHandlerProvider(new EntityOutputHandler());
        graphMLHandler.addOutputHandlerProvider(new LinkOutputHandler());

        ioh.addNodeRealizerSerializer(new EntityRealizerSerializer());
        ioh.addEdgeRealizerSerializer(new LinkRealizerSerializer());
        return ioh;
    }

    private static class MyGraphMLIOHandler extends Q {
        protected g createGraphMLHandler() {
            return new MyGraphMLHandler();
        }
    }

    private static class MyGraphMLHandler extends g {
        protected H createXMLWriter(Writer writer) throws B {
            MyXmlWriter xmlWriter = new MyXmlWriter(writer);
            configureXMLWriter(xmlWriter);
            return xmlWriter;
        }

        protected H createXMLWriter(OutputStream outputStream, String encoding) throws B {
            MyXmlWriter xmlWriter = new MyXmlWriter(outputStream, encoding);
            configureXMLWriter(xmlWriter);
            return xmlWriter;
        }
    }

    /**
     * Suppresses the superclass's XML declaration. When built on a stream, it writes its own
     * version 1.1 declaration in flushDocument. When built on a Writer, no declaration is written.
     */
    private static class MyXmlWriter extends S {
        private OutputStream _out;

        public MyXmlWriter(Writer writer) throws B {
            super(writer);
            setWriteXmlDeclaration(false);
        }

        public MyXmlWriter(OutputStream outputStream, String encoding) throws B {
            super(outputStream, encoding);
            _out = outputStream;
            setWriteXmlDeclaration(false);
        }

        @Override
        public void flushDocument() throws B {
            if (_out != null) {
                String decl = "<?xml version=\"1.1\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n"; //NOI18N
                try {
                    // The declaration bytes go straight to the stream in UTF-8, whatever encoding
                    // was passed to the constructor.
                    _out.write(decl.getBytes("UTF-8")); //NOI18N
                } catch (IOException ex) {
                    throw new B("Could not write XML declaration", ex);
                }
            }
            super.flushDocument();
        }
        
        //Writes a VersionInfo element in place of the yFiles comment
        public H writeComment(String text) {
            // Any comment not mentioning yfiles, in any letter case, is dropped. A matching one is
            // replaced by a VersionInfo element built from system properties, where only the
            // product name has a default.
            if (text.toLowerCase().contains("yfiles")) { //NOI18N
                this.writeStartElement("", "VersionInfo", null);
                this.writeAttribute("createdBy", System.getProperty("elnero.product-name", "Elnero"));
                this.writeAttribute("version", System.getProperty("elnero.fullversion"));
                this.writeAttribute("subtitle", System.getProperty("elnero.version-subtitle"));
                this.writeEndElement();
            }
            return this;
        }
    }
}
