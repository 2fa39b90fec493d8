/*
 * Attaches ElneroLink parsing to graph keys that pass the D.A scope check and carry the ElneroLink
 * name. For each such key, a delegate is given a DataAcceptors.Link built from d.B().C() and
 * initialized from the key definition before d.A receives it. Unlike the entity handler, no
 * factory is involved. Each delegate reads a value by handing its first mtgx ElneroLink child to
 * ElneroLinkIO.read.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.graph.DataAcceptors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A_2;
import dalrarel.A.H.B.B.B;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.R;
import dalrarel.A.H.B.B.S;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.D;

/**
 * Counterpart of EntityInputHandler for edge data keys named ElneroLink.
 */
class LinkInputHandler implements S {
    private ElneroLinkIO _reader;

    public void onQueryInputHandler(F d) throws Z {
        Element e = d.C();
        if (!d.A() && A_2.matchesScope(e, D.A)) {
            if (A_2.matchesName(e, "ElneroLink")) {
                LinkInputHandlerDelegate delegate = new LinkInputHandlerDelegate(reader());
                delegate.setDataAcceptor(new DataAcceptors.Link(d.B().C()));
                delegate.initializeFromKeyDefinition(d.B(), e);
                d.A(delegate);
            }
        }
    }
    
    /**
     * Lazily created once and shared by every delegate this handler builds.
     */
    private ElneroLinkIO reader() {
        if(_reader == null) {
            _reader = new ElneroLinkIO();
        }
        return _reader;
    }

    private static class LinkInputHandlerDelegate extends R {
        private ElneroLinkIO _reader;

        public LinkInputHandlerDelegate(ElneroLinkIO reader) {
            _reader = reader;
        }

        /**
         * Returns the first ElneroLink element in the mtgx namespace among the direct children;
         * returns null when there is none.
         */
        protected Object parseDataCore(B context, Node n) throws Z {
            // The mtgx namespace must match exactly, so an ElneroLink element with no namespace
            // URI, or in another namespace, is skipped.
            NodeList nodes = n.getChildNodes();
            for(int j = 0; j < nodes.getLength(); j++) {
                Node node = nodes.item(j);
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    if("http://graph.example/xml/mtgx".equals(node.getNamespaceURI())) {
                        if("ElneroLink".equals(node.getLocalName())) {
                            return _reader.read(node);
                        }
                    }
                }
            }

            return null;
        }
    }
}
