/*
 * Declares a LinkRenderer element in the mtgx namespace for edge realizers of type q but stores no
 * data. parse and write are empty, so a parsed edge keeps whatever createRealizerInstance returns:
 * a createCopy of the context's default edge realizer.
 */
package com.dalnono.elnero.archive.mtz.graph;

import org.w3c.dom.Node;

import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.B;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.e;
import dalrarel.A.H.B.C.K;
import dalrarel.A.J.SA;
import dalrarel.A.J.q;

class LinkRealizerSerializer implements K {

    public String getName() {
        return "LinkRenderer";
    }

    public String getNamespaceURI() {
        return "http://graph.example/xml/mtgx";
    }

    public Class getRealizerClass() {
        return q.class;
    }

    public String getNamespacePrefix() {
        return "mtg";
    }

    public void parse(q realizer, Node node, B context) throws Z {
        //nothing to do
    }

    public void write(q realizer, H writer, D context) throws dalrarel.A.H.B.A.B {
        //nothing to do
    }

    public void writeAttributes(q value, H writer, D context) {
    }

    /**
     * Returns true for every realizer, regardless of context.
     */
    public boolean canHandle(q realizer, D context) {
        return true;
    }

    public boolean canHandle(Node n, B context) {
        // Recognizes the element by local name alone; its namespace is not compared.
        return getName().equals(n.getLocalName());
    }

    public q createRealizerInstance(Node n, B context) throws e, Z {
        SA graphContext = (SA) context.C();
        q r = graphContext.getDefaultEdgeRealizer();
        return r.createCopy();
    }
}
