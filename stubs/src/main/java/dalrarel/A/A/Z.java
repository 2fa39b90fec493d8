// Stand-in for the graph library: edge cursor (over a snapshot of edges).
package dalrarel.A.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Z implements G {
    private final List<H> items;
    private int pos;

    public Z(Collection<? extends H> edges) { items = new ArrayList<>(edges); }

    public boolean ok() { return pos >= 0 && pos < items.size(); }
    public void next() { pos++; }
    public Object current() { return ok() ? items.get(pos) : null; }
    public int size() { return items.size(); }
    public void toFirst() { pos = 0; }

    /** The edge at the cursor. */
    public H D() { return ok() ? items.get(pos) : null; }
    public H edge() { return D(); }
}
