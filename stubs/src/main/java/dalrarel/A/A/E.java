// Stand-in for the graph library: node cursor (over a snapshot of nodes).
package dalrarel.A.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class E implements G {
    private final List<Y> items;
    private int pos;

    public E(Collection<? extends Y> nodes) { items = new ArrayList<>(nodes); }

    public boolean ok() { return pos >= 0 && pos < items.size(); }
    public void next() { pos++; }
    public Object current() { return ok() ? items.get(pos) : null; }
    public int size() { return items.size(); }
    public void toFirst() { pos = 0; }

    /** The node at the cursor. */
    public Y B() { return ok() ? items.get(pos) : null; }
    public Y node() { return B(); }
}
