package com.dalnono.elnero.ui.graph.imex;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.B.B;
import dalrarel.A.H.B.B.R;
import dalrarel.A.H.B.B.Z;

/**
 * GraphML input handler that reads the first child element of a data element whose local name is
 * getNodeLocalName(). Data without such an element gives null.
 */
public abstract class AbstractElneroInputHandler extends R {

    public abstract String getNodeLocalName();

    public abstract Object read(Node node) throws Z;

    @Override
    protected Object parseDataCore(B context, Node data) throws Z {
        NodeList nodes = data.getChildNodes();
        // Only the first matching element child is read; later matches and text or comment nodes
        // are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // getLocalName is null for nodes from a parser without namespace support, so such
            // nodes never match.
            if (node.getNodeType() == Node.ELEMENT_NODE && getNodeLocalName().equals(node.getLocalName())) {
                return read(node);
            }
        }
        return null;
    }
}
