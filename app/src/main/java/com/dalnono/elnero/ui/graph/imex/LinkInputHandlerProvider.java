/*
 * Registers an input handler for "ElneroLink" nodes. addInputHandler builds a LinkInputHandler,
 * gives it a DataAcceptors.Link made from event.B().C(), initializes it from event.B() and
 * event.C(), and passes it to event.A. Each matching node is then read by the ElneroLinkIO given
 * to the constructor.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.graph.wrapper.DataAcceptors;

import org.w3c.dom.Node;

import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.d;

/**
 * Supplies the input handler that turns "ElneroLink" nodes into link objects using the given
 * ElneroLinkIO.
 */
public class LinkInputHandlerProvider extends AbstractLinkInputHandlerProvider {
    private ElneroLinkIO _reader;
    
    public LinkInputHandlerProvider(ElneroLinkIO reader) {
        _reader = reader;
    }
    
    public ElneroLinkIO getReader() {
        return _reader;
    }

    @Override
    public void addInputHandler(F event) throws Z {
        event.A(getInputHandler(event));
    }

    protected d getInputHandler(F event) throws Z {
        LinkInputHandler handler = new LinkInputHandler();
        handler.setDataAcceptor(getDataAcceptor(event));
        handler.initializeFromKeyDefinition(event.B(), event.C());
        return handler;
    }
    
    protected dalrarel.A.A.F getDataAcceptor(F event) {
        return new DataAcceptors.Link(event.B().C());
    }
    
    private class LinkInputHandler extends AbstractElneroInputHandler {
        @Override
        public String getNodeLocalName() {
            return "ElneroLink";
        }

        @Override
        public Object read(Node node) throws Z {
            // Goes through getReader, so a subclass that overrides it changes which reader is
            // used.
            return getReader().read(node);
        }
    }
}
