// Stand-in for the graph library: animation event. Types: 0 animation started, 2 frame painted, 4 animation ended.
package dalrarel.A.C;

import java.util.EventObject;

public class J extends EventObject {
    public static final int BEGIN = 0, FRAME = 2, END = 4;
    private final int type;

    public J(Object source, int type) { super(source); this.type = type; }

    /** Event type. */
    public int A() { return type; }
}
