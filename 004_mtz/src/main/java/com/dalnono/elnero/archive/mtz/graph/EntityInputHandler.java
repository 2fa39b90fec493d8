/*
 * Hooks ElneroEntity parsing into graph reading. onQueryInputHandler checks each key definition
 * element, and when both the D.C scope check and the name check pass, it builds a delegate. The
 * delegate gets a DataAcceptors.Entity made from d.B().C() and is initialized from that
 * definition; only after both steps is it handed to d.A. Later the delegate turns a data node into
 * an object by passing its first mtgx ElneroEntity child, together with the factory, to the shared
 * ElneroEntityIO.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.entity.api.EntityFactory;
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
 * Installs a parser for node data keys named ElneroEntity in node scope, and ignores any key
 * already claimed by another handler.
 */
class EntityInputHandler implements S {
    /**
     * Handed unchanged to every delegate, which passes it to ElneroEntityIO.read for each element
     * it parses.
     */
    private EntityFactory _factory;
    private ElneroEntityIO _reader;
    
    public EntityInputHandler(EntityFactory factory) {
        _factory = factory;
    }

    @Override
    public void onQueryInputHandler(F d) throws Z {
        Element e = d.C();
        if (!d.A() && A_2.matchesScope(e, D.C)) {
            if (A_2.matchesName(e, "ElneroEntity")) {
                EntityInputHandlerDelegate delegate = new EntityInputHandlerDelegate(reader(), _factory);
                delegate.setDataAcceptor(new DataAcceptors.Entity(d.B().C()));
                delegate.initializeFromKeyDefinition(d.B(), e);
                d.A(delegate);
            }
        }
    }
    
    /**
     * Created on the first matching key and reused afterwards, so all delegates from this handler
     * share one reader.
     */
    private ElneroEntityIO reader() {
        if(_reader == null) {
            _reader = new ElneroEntityIO();
        }
        return _reader;
    }

    private static class EntityInputHandlerDelegate extends R {
        private ElneroEntityIO _reader;
        private EntityFactory _factory;

        public EntityInputHandlerDelegate(ElneroEntityIO reader, EntityFactory factory) {
            _reader = reader;
            _factory = factory;
        }

        /**
         * Returns the first ElneroEntity element in the mtgx namespace among the direct children;
         * returns null when there is none.
         */
        protected Object parseDataCore(B context, Node n) throws Z {
            // Only direct children are scanned. The element-type check skips whitespace text and
            // comments, and comparing against the literal avoids a null check when a node has no
            // namespace.
            NodeList nodes = n.getChildNodes();
            for(int j = 0; j < nodes.getLength(); j++) {
                Node node = nodes.item(j);
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    if("http://graph.example/xml/mtgx".equals(node.getNamespaceURI())) {
                        if("ElneroEntity".equals(node.getLocalName())) {
                            return _reader.read(node, _factory);
                        }
                    }
                }
            }

            return null;
        }
    }
}
