// Stand-in for the graph library: client property keys of the label editor.
package dalrarel.A.J;

public final class BB {
    public static final Object A = "BB.A";
    /** Where the editor component is placed (a Point in view coordinates). */
    public static final Object B = "BB.B";
    /** Whether the editor highlights the label. */
    public static final Object C = "BB.C";

    private BB() { }
}
