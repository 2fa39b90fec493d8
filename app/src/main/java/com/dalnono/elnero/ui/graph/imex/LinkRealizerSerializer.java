/*
 * Registers an element named LinkRenderer in the same mtgx namespace and mtg prefix as the entity
 * serializer, but stores no content, so parse, write and writeAttributes all do nothing. Only the
 * realizer type survives a round trip. On reading, any element with that local name produces a new
 * LinkEdgeRealizer.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;

import org.w3c.dom.Node;

import dalrarel.A.H.B.C.K;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.e;
import dalrarel.A.J.q;

class LinkRealizerSerializer implements K {
    @Override
    public String getName() {
        return "LinkRenderer";
    }

    @Override
    public String getNamespaceURI() {
        return "http://elnero.dalnono.com/xml/mtgx";
    }

    @Override
    public Class getRealizerClass() {
        return q.class;
    }

    @Override
    public String getNamespacePrefix() {
        return "mtg";
    }

    @Override
    public void parse(q er, Node node, dalrarel.A.H.B.B.B gmlpc) throws Z {
        // Nothing is read for links
    }

    @Override
    public void write(q er, H writer, D gmlwc) throws B {
        // Nothing is written for links
    }

    @Override
    public void writeAttributes(q er, H writer, D gmlwc) {
        // Nothing is written for links
    }

    @Override
    public boolean canHandle(q er, D gmlwc) {
        // Returns true for every realizer, so this serializer never declines one when writing.
        return true;
    }

    @Override
    public boolean canHandle(Node node, dalrarel.A.H.B.B.B ctx) {
        return getName().equals(node.getLocalName());
    }

    @Override
    public q createRealizerInstance(Node node, dalrarel.A.H.B.B.B ctx) throws e, Z {
        return new LinkEdgeRealizer();
    }
}
