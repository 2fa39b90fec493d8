// Stand-in for the graph library: edge list.
package dalrarel.A.A;

import java.util.ArrayList;

public class A extends ArrayList<H> {
    public A() { }

    public A(Z edges) { for (; edges.ok(); edges.next()) add(edges.D()); }

    /** Cursor over the list. */
    public Z Ý() { return new Z(this); }
}
