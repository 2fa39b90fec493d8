// Stand-in for the graph library: node list.
package dalrarel.A.A;

import java.util.ArrayList;

public class X extends ArrayList<Y> {
    public X() { }

    public X(Y node) { add(node); }

    public X(Y[] nodes) { for (Y n : nodes) add(n); }

    public X(E nodes) { for (; nodes.ok(); nodes.next()) add(nodes.B()); }

    /** The nodes of the cursor for which the provider answers true. */
    public X(E nodes, K predicate) {
        for (; nodes.ok(); nodes.next()) if (predicate.getBool(nodes.B())) add(nodes.B());
    }

    /** Cursor over the list. */
    public E ġ() { return new E(this); }
    public E u() { return ġ(); }
    public E Á() { return ġ(); }

    /** The nodes as an array. */
    public Y[] ģ() { return toArray(new Y[0]); }
}
