// Stand-in for the graph library: query for the input handlers of a GraphML key definition.
package dalrarel.A.H.B.B;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

public class F {
    private final Element key;
    private final B context;
    final List<d> handlers = new ArrayList<>();

    public F(B context, Element key) { this.context = context; this.key = key; }

    /** The key definition. */
    public Element C() { return key; }

    /** The parse context. */
    public B B() { return context; }

    /** Whether a handler was added already. */
    public boolean A() { return !handlers.isEmpty(); }

    /** Adds a handler for the key. */
    public void A(d handler) { handlers.add(handler); }

    public List<d> handlers() { return handlers; }
}
