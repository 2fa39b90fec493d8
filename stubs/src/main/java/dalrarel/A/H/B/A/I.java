// Stand-in for the graph library: GraphML output handler (writes the data of one key for nodes or edges).
package dalrarel.A.H.B.A;

import dalrarel.A.H.B.B_2;

public abstract class I {
    private final String name;
    private final dalrarel.A.H.B.D scope;
    private final B_2 type;

    protected I(String name, dalrarel.A.H.B.D scope, B_2 type) { this.name = name; this.scope = scope; this.type = type; }

    public String getName() { return name; }
    public dalrarel.A.H.B.D getScope() { return scope; }
    public B_2 getType() { return type; }

    /** Writes the data element content for an item. */
    public void writeValue(D context, Object item) {
        context.current = item;
        Object value = getValue(context, item);
        if (value != null) writeValueCore(context, value);
    }

    protected abstract void writeValueCore(D context, Object value);

    protected abstract Object getValue(D context, Object item);
}
