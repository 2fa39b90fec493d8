// Stand-in for the graph library: GraphML input handler that hands parsed values to a data acceptor.
package dalrarel.A.H.B.B;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class R implements d {
    private dalrarel.A.A.F acceptor;
    private Element key;

    public void setDataAcceptor(dalrarel.A.A.F acceptor) { this.acceptor = acceptor; }
    public dalrarel.A.A.F getDataAcceptor() { return acceptor; }

    public void initializeFromKeyDefinition(B context, Element key) { this.key = key; }

    public void parseData(B context, Object item, Node data) {
        Object value = parseDataCore(context, data);
        if (acceptor != null) acceptor.set(item, value);
    }

    protected abstract Object parseDataCore(B context, Node data);
}
